/*
 * Gives event handlers a read of the current events, access to state models by class, and a
 * debounced call, and SimpleCall is the shape of that delayed call.
 */
package events

import ly.img.android.pesdk.backend.model.state.manager.StateObservable

/**
 * What a handler of a [CallRegistry] sees: the events that happened, the state models and a way to
 * run a call on its target after a delay.
 */
interface ActionContext {
    fun hasEvent(event: String): Boolean

    fun <StateClass : StateObservable<*>> getStateModel(stateClass: Class<StateClass>): StateClass

    /** Runs [call] on [target] after [delay] ms; a new request for the same call restarts the delay. */
    fun callDelayed(delay: Int, target: Any, call: SimpleCall)

    fun interface SimpleCall {
        fun call(context: ActionContext, target: Any)
    }
}
