/*
 * Maps event names to handler calls per thread group, and each Call gets the context, the target
 * object and whether the event comes from a revert.
 */
package events

/**
 * The event handlers of one class: event name to call, in three groups by the thread they run on,
 * and the call that replays the events seen before the object was registered.
 */
interface CallRegistry {
    val synchronyCalls: Map<String, Call>
    val mainThreadCalls: Map<String, Call>
    val workerThreadCalls: Map<String, Call>
    val initCall: Call

    fun interface Call {
        fun call(context: ActionContext, target: Any, isRevert: Boolean)
    }
}
