package app.state2

import layout.DelayedTrigger
import hm.f_2
import hm.h_2
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateObservable
import app.time.WeakReferenceDelegate

class StateEventBridge(
    obj: Any,
    accessorInterface: f_2,
    private val initStates: HashSet<String>,
    var stateHandler: StateHandler
) : h_2, DelayedTrigger.Listener<h_2.a_2> {

    // The instance is read and written through this delegate
    private val instanceDelegate = WeakReferenceDelegate(obj)
    private var instance: Any?
        get() = instanceDelegate.getValue(this, StateEventBridge::instance)
        set(value) {
            instanceDelegate.setValue(this, StateEventBridge::instance, value)
        }
    private val synchronyCalls = accessorInterface.synchronyCalls
    private val mainThreadCalls = accessorInterface.mainThreadCalls
    private val workerThreadCalls = accessorInterface.workerThreadCalls

    private val pendingCallbacks = HashMap<h_2.a_2, DelayedTrigger<h_2.a_2>>()

    init {
        val instance = this.instance
        if (instance != null) {
            // Runs only if the delegate yields an instance at construction, with false where event
            // calls pass isRevert.
            accessorInterface.initCall.a(this, instance, false)
        }
    }

    override fun b(
        executeNumber: Int,
        rawObject: Any,
        callback: h_2.a_2
    ) {
        // One DelayedTrigger per distinct callback, keyed by its equals/hashCode; repeat calls with the same
        // callback reuse it.
        pendingCallbacks.getOrPut(callback) {
            DelayedTrigger<h_2.a_2>().setListener(this)
        }.triggerDelayed(executeNumber, callback)
    }

    override fun onTrigger(rawCallback: h_2.a_2) {
        // Does nothing once clearInstance has run or the delegate yields null.
        val instance = this.instance ?: return
        rawCallback.a(this, instance)
    }

    override fun c(event: String): Boolean = initStates.contains(event)

    override fun <StateClass : StateObservable<*>> d(stateClass: Class<StateClass>): StateClass {
        return stateHandler[stateClass]
    }

    fun callMainThreadEvent(event: String, isRevert: Boolean): Boolean {
        // Returns false only when a handler exists but the instance is gone; an event with no
        // handler still returns true.
        mainThreadCalls[event]?.also { call ->
            call.a(this, instance ?: return false, isRevert)
        }
        return true
    }

    fun callSynchronyEvent(event: String, isRevert: Boolean): Boolean {
        synchronyCalls[event]?.also { call ->
            call.a(this, instance ?: return false, isRevert)
        }
        return true
    }

    fun callWorkerEvent(event: String, isRevert: Boolean): Boolean {
        workerThreadCalls[event]?.also { call ->
            call.a(this, instance ?: return false, isRevert)
        }
        return true
    }

    fun clearInstance() {
        // Afterwards event calls with a handler return false and a() is skipped.
        instance = null
    }
}
