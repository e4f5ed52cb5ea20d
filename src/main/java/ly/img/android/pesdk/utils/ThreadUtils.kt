/*
 * Runs work on three kinds of threads: the main thread through one shared Handler, named tasks on
 * a pool of daemon worker threads, and blocks on a GL thread. The companion creates the GL thread
 * lazily and releases it when the last render lock is dropped. MainThreadRunnable and WorkerTask
 * each keep their own flags, so repeated invokes collapse into one pending run. The synchronous
 * helpers post a block wrapped in runCatching, block on a ResultHolder until the target thread
 * sets the outcome, and rethrow any exception on the calling thread. All GL thread state sits
 * behind one lock object.
 */
package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper
import egl.GlThread
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Thread helpers: tasks for the main thread, named tasks for the worker threads, the GL thread and
 * a one-shot result handover between threads.
 */
class ThreadUtils {

    /**
     * A task for the main thread. [invoke] posts it; posting it again before it has run adds
     * nothing, and a post from inside [run] queues a new run.
     */
    abstract class MainThreadRunnable : Runnable {
        /**
         * Set before posting and cleared inside poster, so at most one poster sits in the main
         * queue at a time.
         */
        private val pending = AtomicBoolean(false)
        private val poster = Runnable {
            // Cleared before run rather than after, so an invoke made while run is executing posts
            // again instead of being absorbed.
            pending.set(false)
            run()
        }

        abstract override fun run()

        fun invoke() {
            // Only the caller that flips the flag from false to true posts; concurrent callers see
            // true and return.
            if (pending.compareAndSet(false, true)) {
                mainHandler.post(poster)
            }
        }
    }

    /**
     * A named task for the worker threads. [invoke] queues it; while it is queued further calls add
     * nothing, and a call during [run] runs it once more afterwards. One task never runs twice at
     * the same time.
     */
    abstract class WorkerTask(val name: String) : Runnable {
        /**
         * queued means an invoke is waiting to be served; running means a thread is inside
         * runQueued for this task. Both are read and written only under the task's own monitor.
         */
        private var queued = false
        private var running = false

        abstract override fun run()

        fun invoke() = worker.addTask(this)

        /** Marks the task as queued; true when a worker thread has to be started for it. */
        internal fun schedule(): Boolean = synchronized(this) {
            if (queued) return false
            queued = true
            // While a run is in progress the running loop picks up the new queued flag, so no
            // second thread is started.
            !running
        }

        internal fun runQueued() {
            // Loops until no invoke arrived during the last run. The check of queued and the
            // clearing of running happen under one lock, so schedule never sees running as true
            // after the loop has decided to stop.
            while (true) {
                synchronized(this) {
                    if (!queued) {
                        running = false
                        return
                    }
                    queued = false
                    running = true
                }
                try {
                    run()
                } catch (e: Throwable) {
                    // Resets both flags so a later invoke starts a fresh thread; an invoke queued
                    // during the failing run is not run.
                    synchronized(this) {
                        queued = false
                        running = false
                    }
                    throw e
                }
            }
        }
    }

    class Worker {
        // Each worker thread has a Looper, so a task can show a toast.
        private val executor = Executors.newCachedThreadPool { runnable ->
            Thread({ Looper.prepare(); runnable.run() }, "ImgLyWorker").apply { isDaemon = true }
        }

        fun addTask(task: WorkerTask) {
            if (task.schedule()) {
                // Only a schedule that returned true reaches the executor, so each task occupies
                // at most one pool thread at a time.
                executor.execute { task.runQueued() }
            }
        }
    }

    /**
     * Hands one result from a producing thread to a waiting one. [lock] arms the holder again for
     * a new result.
     */
    class ResultHolder<T> {
        @Volatile
        private var latch = CountDownLatch(1)

        @Volatile
        private var result: T? = null

        fun lock() {
            // A new latch replaces the old one, since a CountDownLatch cannot count up again once
            // released.
            latch = CountDownLatch(1)
        }

        fun setResult(value: T) {
            // The result is written before countDown, so a waiter released by the latch reads this
            // value.
            result = value
            latch.countDown()
        }

        /** Blocks until [setResult] has been called. */
        @Suppress("UNCHECKED_CAST")
        fun waitForResult(): T {
            latch.await()
            return result as T
        }
    }

    /** Runs blocks on the GL thread. */
    class GlThreadRunner {
        /**
         * Runs [block] on the GL thread and returns its result; another thread waits for it. An
         * exception of [block] is thrown to the caller.
         */
        fun <T> runAndWait(block: () -> T): T {
            // On the GL thread itself the block runs inline instead of being posted and awaited on
            // its own thread.
            if (Thread.currentThread() is GlThread) {
                return block()
            }
            val holder = ResultHolder<Result<T>>()
            // runCatching captures any Throwable as a Result, so the waiter is always released and
            // getOrThrow rethrows it on the caller.
            getGlThread().post { holder.setResult(runCatching(block)) }
            return holder.waitForResult().getOrThrow()
        }
    }

    companion object {
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
        private val worker = Worker()
        private val glThreadRunner = GlThreadRunner()
        private val glLock = Any()
        /**
         * glThread and renderThreadLocks are read and written only under glLock.
         */
        private var glThread: GlThread? = null
        private var renderThreadLocks = 0

        /** The GL thread; a new one replaces a released one. */
        @JvmStatic
        fun getGlThread(): GlThread = synchronized(glLock) {
            // A released thread is replaced, so the caller gets a thread that was not released at
            // the time of the check.
            glThread?.takeIf { !it.isReleased } ?: GlThread().also { glThread = it }
        }

        /** The GL thread, or null when none is running. */
        @JvmStatic
        fun getRunningGlThread(): GlThread? = synchronized(glLock) {
            // Unlike getGlThread, this never creates a thread.
            glThread?.takeIf { !it.isReleased }
        }

        @JvmStatic
        fun getGlThreadRunner(): GlThreadRunner = glThreadRunner

        /** Keeps the GL thread for an editor or an export until the matching [unlockRenderThread]. */
        @JvmStatic
        fun lockRenderThread() {
            synchronized(glLock) {
                renderThreadLocks++
            }
        }

        /** The last unlock releases the GL thread; an unlock without a lock is ignored. */
        @JvmStatic
        fun unlockRenderThread() {
            synchronized(glLock) {
                // Example: after two locks and three unlocks, the second unlock reaches 0 and
                // releases the thread, and the third sees 0 and stops at the first condition.
                if (renderThreadLocks > 0 && --renderThreadLocks == 0) {
                    glThread?.release()
                    glThread = null
                }
            }
        }

        @JvmStatic
        fun getWorker(): Worker = worker

        @JvmStatic
        fun thisIsUiThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

        /** Posts [runnable] to the main thread; it runs after the caller returns, even there. */
        @JvmStatic
        fun runOnMainThread(runnable: Runnable) {
            // A MainThreadRunnable goes through its own invoke so duplicate posts collapse; any
            // other runnable is posted every time.
            if (runnable is MainThreadRunnable) {
                runnable.invoke()
            } else {
                mainHandler.post(runnable)
            }
        }

        /**
         * Runs [block] on the main thread and returns its result; another thread waits for it. An
         * exception of [block] is thrown to the caller.
         */
        @JvmStatic
        fun <T> runSyncOnMainThread(block: () -> T): T {
            // On the main thread the block runs directly, since waiting there for a post to the
            // same thread would never end.
            if (thisIsUiThread()) {
                return block()
            }
            val holder = ResultHolder<Result<T>>()
            mainHandler.post { holder.setResult(runCatching(block)) }
            return holder.waitForResult().getOrThrow()
        }

        @JvmStatic
        fun runInBackground(block: () -> Unit) {
            // Each call builds a new WorkerTask, so calls never collapse into one run and each may
            // get its own pool thread.
            object : WorkerTask("runInBackground") {
                override fun run() = block()
            }.invoke()
        }
    }
}
