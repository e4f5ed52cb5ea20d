/*
 * Helpers that wrap closures in ThreadUtils runnables and worker tasks.
 */
package app.layout

import ly.img.android.pesdk.utils.ThreadUtils

fun createRunnable(closure: () -> Unit) : ThreadUtils.MainThreadRunnable = object : ThreadUtils.MainThreadRunnable() {
    override fun run() { closure() }
}

/**
 * Task names join id with the identity hash of obj, so the name varies with obj; a null obj adds
 * 0.
 */
fun createNamedTask(id: String, obj: Any? = null, closure: () -> Unit) : ThreadUtils.WorkerTask = NamedTask(closure, id + System.identityHashCode(obj))
fun createNamedJob(id: String, obj: Any? = null, closure: () -> Unit) : ThreadUtils.WorkerTask = NamedJob(closure, id + System.identityHashCode(obj))
fun createNamedSelfJob(id: String, obj: Any? = null, closure: (ThreadUtils.WorkerTask) -> Unit) : ThreadUtils.WorkerTask = NamedSelfJob(closure, id + System.identityHashCode(obj))

/**
 * noinline is needed because the closure is captured inside the runnable object.
 */
inline fun runAsync(noinline closure: () -> Unit) {
    object : ThreadUtils.MainThreadRunnable() {
        override fun run() { closure() }
    }.invoke()
}
