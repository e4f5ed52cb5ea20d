/*
 * Maps event names to callbacks and back under one read-write lock: register and unregister take
 * the write lock, and dispatch takes the read lock. A callback registered with no events goes into
 * a list under the null key and hears every dispatched event.
 */
package app.state2

import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

/**
 * Keeps track over all registered callbacks and event subscriptions.
 */
class CallbackRegistry {

    private val lock = ReentrantReadWriteLock()
    private val callbacksByEvent = LinkedHashMap<String?, MutableList<StateHandler.EventCallback>>()
    /**
     * Reverse index that lets unregister find which lists hold a callback.
     */
    private val eventsByCallback = LinkedHashMap<StateHandler.EventCallback, Array<String>>()

    fun register(callback: StateHandler.EventCallback, events: Array<String>): Any = lock.write {
        eventsByCallback[callback] = events
        if (events.isNotEmpty()) {
            for (event in events) {
                callbacksByEvent.getOrPut(event) {
                    mutableListOf()
                }.add(callback)
            }
        } else {
            callbacksByEvent.getOrPut(null) {
                mutableListOf()
            }.add(callback)
        }
    }

    fun unregister(callback: StateHandler.EventCallback): Any? = lock.write {
        val events = eventsByCallback.remove(callback)
        if (events != null && events.isNotEmpty()) {
            for (event in events) {
                callbacksByEvent[event]?.remove(callback)
            }
        } else {
            // Also reached when the callback was never registered; then only the catch-all list is
            // searched.
            callbacksByEvent[null]?.remove(callback)
        }
    }

    fun dispatch(event: String, isRevert: Boolean): Unit? = lock.read {
        // Catch-all callbacks run before those registered for this event name.
        callbacksByEvent[null]?.forEach { it.onEvent(event, isRevert) }
        callbacksByEvent[event]?.forEach { it.onEvent(event, isRevert) }
    }
}
