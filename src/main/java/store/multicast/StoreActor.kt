package store.multicast

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Messages are handled one at a time on a single coroutine in scope. The channel is a rendezvous,
 * so send suspends until the consumer takes the message.
 */
internal abstract class StoreActor<T: Any>(scope: CoroutineScope) {
    private val messages = Channel<Any>()
    private val closeCompleted = CompletableDeferred<Unit>()
    private val closed = AtomicBoolean(false)

    init {
        messages
            .consumeAsFlow()
            .onEach {
                // The sentinel is compared by identity, and since it is private no sent message
                // can be it.
                if (it === sentinel) {
                    shutdown()
                } else {
                    handleMessage(it as T)
                }
            }
            .catch {
                // A failure in handleMessage ends the flow. shutdown still releases anyone waiting
                // in close, and later send or close calls fail on the closed channel.
                shutdown()
            }
            .launchIn(scope)
    }

    /**
     * Enqueue [msg] to be handled by [handleMessage]
     *
     * [handleMessage] and [onClosed] will not be called after [close] method has been invoked
     */
    suspend fun send(msg: T) {
        this.messages.send(msg)
    }

    /**
     * Request for the actor to be closed and wait until it has shut down.
     */
    suspend fun close() {
        this.messages.send(sentinel)
        this.closeCompleted.await()
    }

    /**
     * Called to handle messages as they are sent through [send].
     *
     * Once the actor is closed, [handleMessage] will no longer be called.
     */
    abstract suspend fun handleMessage(msg: T)

    /**
     * [close] has been called. No messages are being processed anymore, but pending send requests
     * will be, meaning [handleMessage] will still be called but not this method.
     *
     * Once [handleMessage] has been called with all messages, will this method be called.
     */
    open fun onClosed() {
        // no-op by default
    }

    private fun shutdown() {
        // compareAndSet makes onClosed run at most once, even if both the sentinel and a failure
        // reach here.
        if (this.closed.compareAndSet(false, true)) {
            try {
                this.onClosed()
            } finally {
                // Close [messages] to ensure no more messages can be added after [onClosed] and make clients aware
                this.messages.close()
                // Releases callers suspended in [close]
                this.closeCompleted.complete(Unit)
            }
        }
    }

    companion object {
        private val sentinel = Any()
    }
}
