/*
 * Fans out one named event to three handler lists. Synchrony handlers run inline on the calling
 * thread, worker handlers run through a WorkerTask, and main-thread handlers are posted with
 * ThreadUtils.runOnMainThread. Four AtomicBoolean flags, one for each target and revert value,
 * merge bursts of dispatches: while a run is scheduled, further dispatches add nothing, and each
 * run clears its flag before walking the list. Every walk is bracketed by beginIteration and
 * endIteration on the SnapshotList and proceeds by index until get returns null.
 */
package app.state2

import android.annotation.SuppressLint
import app.layout.SnapshotList
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import ly.img.android.pesdk.utils.ThreadUtils
import java.util.concurrent.atomic.AtomicBoolean

class EventDispatcher(private val event: String) {

    /**
     * Handlers called inside dispatch itself, before any scheduling.
     */
    private val synchronyHandlers = SnapshotList<StateEventBridge>()
    private val mainThreadHandlers = SnapshotList<StateEventBridge>()
    private val workerThreadHandlers = SnapshotList<StateEventBridge>()

    /**
     * True from scheduling until the matching run starts; the Worker-named flags cover revert
     * dispatches.
     */
    private val mainThreadPending = AtomicBoolean(false)
    private val mainThreadWorkerPending = AtomicBoolean(false)
    private val workerThreadPending = AtomicBoolean(false)
    private val workerThreadWorkerPending = AtomicBoolean(false)

    fun addMainThreadHandler(obj: StateEventBridge) {
        mainThreadHandlers.add(obj)
    }

    fun addSynchronyHandler(obj: StateEventBridge) {
        synchronyHandlers.add(obj)
    }

    fun addWorkerThreadHandler(obj: StateEventBridge) {
        workerThreadHandlers.add(obj)
    }

    @SuppressLint("WrongThread")
    @AnyThread
    fun dispatch(isRevert: Boolean) {
        // Handlers are called only when beginIteration returns true.
        if (synchronyHandlers.beginIteration()) {
            try {
                var index = 0
                // The loop ends only when get returns null; the Boolean result is never null, so a
                // false does not stop it.
                while (this.synchronyHandlers[index++]
                        ?.callSynchronyEvent(event, isRevert) != null
                ) {
                    // Dispatch for all listeners;
                }
            } finally {
                // In finally so every beginIteration is paired with endIteration even if a handler
                // throws.
                this.synchronyHandlers.endIteration()
            }
        }

        if (isRevert) {
            // compareAndSet lets only the first of several revert dispatches schedule a run; later
            // ones skip this until runWorkerThreadHandlers(true) clears the flag.
            if (workerThreadWorkerPending.compareAndSet(false, true)) {
                // If ThreadUtils.thisIsUiThread() is true the runnable goes through invoke(); otherwise it runs
                // inline on this thread.
                if (ThreadUtils.thisIsUiThread()) workerThreadWorkerRunnable.invoke()
                else workerThreadWorkerRunnable.run()
            }
        } else {
            if (workerThreadPending.compareAndSet(false, true)) {
                if (ThreadUtils.thisIsUiThread()) workerThreadRunnable.invoke()
                else workerThreadRunnable.run()
            }
        }

        if (isRevert) {
            if (mainThreadWorkerPending.compareAndSet(false, true)) {
                // Posts the stored runnable; the flag stops a second post while one is queued.
                ThreadUtils.runOnMainThread(mainThreadWorkerRunnable)
            }
        } else {
            if (mainThreadPending.compareAndSet(false, true)) {
                ThreadUtils.runOnMainThread(mainThreadRunnable)
            }
        }
    }

    @MainThread
    fun runMainThreadHandlers(isRevert: Boolean) {
        if (isRevert) {
            // Cleared before iterating, so a dispatch that arrives during the walk schedules a
            // fresh run instead of being dropped.
            mainThreadWorkerPending.set(false)
        } else {
            mainThreadPending.set(false)
        }
        if (this.mainThreadHandlers.beginIteration()) {
            try {
                var index = 0
                while (this.mainThreadHandlers[index++]
                        ?.callMainThreadEvent(event, isRevert) != null
                ) {
                    // Dispatch for all listeners;
                }
            } finally {
                this.mainThreadHandlers.endIteration()
            }
        }
    }

    @WorkerThread
    fun runWorkerThreadHandlers(isRevert: Boolean) {
        if (isRevert) {
            workerThreadWorkerPending.set(false)
        } else {
            workerThreadPending.set(false)
        }
        // Same walk as the main-thread one, but each handler gets callWorkerEvent.
        if (this.workerThreadHandlers.beginIteration()) {
            try {
                var index = 0
                while (this.workerThreadHandlers[index++]
                        ?.callWorkerEvent(event, isRevert) != null
                ) {
                    // Dispatch for all listeners;
                }
            } finally {
                this.workerThreadHandlers.endIteration()
            }
        }
    }

    /**
     * Each runnable is created once and reused every time its kind is scheduled.
     */
    private val mainThreadRunnable: ThreadUtils.MainThreadRunnable =
        object : ThreadUtils.MainThreadRunnable() {
            @MainThread
            override fun run() {
                runMainThreadHandlers(false)
            }
        }
    private val mainThreadWorkerRunnable: ThreadUtils.MainThreadRunnable =
        object : ThreadUtils.MainThreadRunnable() {
            @MainThread
            override fun run() {
                runMainThreadHandlers(true)
            }
        }

    /**
     * Runs the non-revert worker walk; its revert twin below differs only in the flag it passes.
     */
    private val workerThreadRunnable: ThreadUtils.WorkerTask =
        object : ThreadUtils.WorkerTask("callWorkerEventsFromMainThread") {
            @WorkerThread
            public override fun run() = runWorkerThreadHandlers(false)
        }
    private val workerThreadWorkerRunnable: ThreadUtils.WorkerTask =
        object : ThreadUtils.WorkerTask("callWorkerEventsFromMainThread") {
            @WorkerThread
            public override fun run() = runWorkerThreadHandlers(true)
        }
}
