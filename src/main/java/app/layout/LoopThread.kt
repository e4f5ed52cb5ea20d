/*
 * Runs a work function, by default onLoop, on its own thread against a Looper, then an exit block.
 * quit, setExitBlock and terminateSync clear loop.active and wake the loop, and terminateSync
 * keeps waking until the thread stops running.
 */
package app.layout

open class LoopThread(name: String, work: ((Looper) -> Unit)? = null) : Thread(name) {
    @JvmField var uncaughtHandler: UncaughtExceptionHandler? = null
    private val crashHandler = UncaughtExceptionHandler(::onUncaught)
    private val work: ((Looper) -> Unit) = work ?: ::onLoop

    private fun onUncaught(thread: Thread, e: Throwable) {
        running = false
        loop.active = false
        uncaughtHandler?.uncaughtException(thread, e)
    }

    @Volatile var running = false

    @JvmField val loop = Looper()

    private var exitBlock: () -> Unit = {}

    /**
     * If work throws, exitBlock is skipped and the crash handler resets running instead.
     */
    final override fun run() {
        super.run()
        running = true
        currentThread().uncaughtExceptionHandler = crashHandler

        work(loop)
        exitBlock()
        running = false
    }

    open fun quit() {
        loop.active = false
        wake()
    }

    @Suppress("MemberVisibilityCanBePrivate")
    open fun wake() {
        loop.wake()
    }
    open fun onLoop(loop: Looper) {}

    open fun isRunning() = state != State.TERMINATED && running

    open fun isActive(): Boolean = state != State.TERMINATED && loop.active

    override fun setUncaughtExceptionHandler(handler: Thread.UncaughtExceptionHandler?) {
        // Only the crash handler reaches Thread itself; any other handler is kept and called by it
        // after cleanup.
        if (handler == crashHandler) super.setUncaughtExceptionHandler(handler)
        else uncaughtHandler = handler
    }

    open fun drain() = loop.drain()

    open fun setExitBlock(block: () -> Unit) {
        exitBlock = block
        loop.active = false
        wake()
    }

    open fun terminateSync(tryInterrupt: Boolean = true) {
        // Waiting from the loop's own thread could never finish, so it only asks the loop to stop.
        if (currentThread() == this){
            quit()
            return
        }

        if (tryInterrupt) loop.active = false
        wake()

        while (isRunning()) {
            sleep(1)
            wake()
        }
    }

    open fun isIdle(): Boolean = !loop.active
}
