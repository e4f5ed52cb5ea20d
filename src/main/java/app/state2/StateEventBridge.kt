/*
 * Wraps one observed object for event delivery. At construction it runs the registry's init call.
 * Afterwards it runs the per-event calls from the synchrony, main-thread and worker tables, plus
 * delayed calls through one DelayedTrigger per callback. Each call first reads the object through
 * a delegate and is skipped once clearInstance has set it to null.
 */
package app.state2

import layout.DelayedTrigger
import events.ActionContext
import events.CallRegistry
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateObservable
import app.time.WeakReferenceDelegate

class StateEventBridge(
    obj: Any,
    accessorInterface: CallRegistry,
    private val initStates: HashSet<String>,
    var stateHandler: StateHandler
) : ActionContext, DelayedTrigger.Listener<ActionContext.SimpleCall> {

    // The instance is read and written through this delegate
    private val instanceDelegate = WeakReferenceDelegate(obj)
    private var instance: Any?
        get() = instanceDelegate.getValue(this, StateEventBridge::instance)
        set(value) {
            instanceDelegate.setValue(this, StateEventBridge::instance, value)
        }
    /**
     * The three tables are read once from accessorInterface at construction.
     */
    private val synchronyCalls = accessorInterface.synchronyCalls
    private val mainThreadCalls = accessorInterface.mainThreadCalls
    private val workerThreadCalls = accessorInterface.workerThreadCalls

    private val pendingCallbacks = HashMap<ActionContext.SimpleCall, DelayedTrigger<ActionContext.SimpleCall>>()

    init {
        // Copied to a local so the null check and the init call see the same value.
        val instance = this.instance
        if (instance != null) {
            accessorInterface.initCall.call(this, instance, false)
        }
    }

    override fun callDelayed(
        executeNumber: Int,
        rawObject: Any,
        callback: ActionContext.SimpleCall
    ) {
        // One DelayedTrigger per distinct callback, keyed by its equals/hashCode; repeat calls with the same
        // callback reuse it.
        pendingCallbacks.getOrPut(callback) {
            // setListener(this) routes each firing to onTrigger.
            DelayedTrigger<ActionContext.SimpleCall>().setListener(this)
        }.triggerDelayed(executeNumber, callback)
    }

    override fun onTrigger(rawCallback: ActionContext.SimpleCall) {
        // Drops the call when the object has been cleared.
        val instance = this.instance ?: return
        rawCallback.call(this, instance)
    }

    /**
     * Answers from initStates only, not from the call tables.
     */
    override fun hasEvent(event: String): Boolean = initStates.contains(event)

    override fun <StateClass : StateObservable<*>> getStateModel(stateClass: Class<StateClass>): StateClass {
        return stateHandler[stateClass]
    }

    fun callMainThreadEvent(event: String, isRevert: Boolean): Boolean {
        // also is inline, so return false leaves callMainThreadEvent itself, not just the lambda.
        mainThreadCalls[event]?.also { call ->
            call.call(this, instance ?: return false, isRevert)
        }
        // Also true when no call is registered for this event; EventDispatcher keeps walking on
        // false as well.
        return true
    }

    fun callSynchronyEvent(event: String, isRevert: Boolean): Boolean {
        synchronyCalls[event]?.also { call ->
            call.call(this, instance ?: return false, isRevert)
        }
        return true
    }

    fun callWorkerEvent(event: String, isRevert: Boolean): Boolean {
        workerThreadCalls[event]?.also { call ->
            call.call(this, instance ?: return false, isRevert)
        }
        return true
    }

    fun clearInstance() {
        // Afterwards event calls with a handler return false and onTrigger() is skipped.
        instance = null
    }
}
