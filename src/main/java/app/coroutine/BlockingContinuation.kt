package app.coroutine

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal class BlockingContinuation : Continuation<Unit> {
    var result: Result<Unit>? = null

    override val context: CoroutineContext
        get() = EmptyCoroutineContext

    override fun resumeWith(result: Result<Unit>) {
        // Setting result and notifying under the same lock as await keeps a waiting thread from
        // missing the notification.
        synchronized(this) {
            this.result = result
            (this as Object).notifyAll()
        }
    }

    /**
     * Blocks the calling thread until [resumeWith] has delivered a result,
     * then rethrows a failure if there was one.
     */
    @Throws(InterruptedException::class)
    fun await() {
        synchronized(this) {
            // The loop also covers a resume that happens before await and wakeups without a
            // result, since result stays null until resumeWith sets it.
            while (result == null) {
                (this as Object).wait()
            }
            result!!.getOrThrow()
        }
    }
}
