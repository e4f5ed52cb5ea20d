package app.layout

import ly.img.android.pesdk.utils.ThreadUtils

fun createRunnable(closure: () -> Unit) : ThreadUtils.f_2 = object : ThreadUtils.f_2() {
    override fun run() { closure() }
}

/**
 * The name is id followed by obj's identity hash. A null obj hashes to 0, so names differ only by
 * id.
 */
fun createNamedTask(id: String, obj: Any? = null, closure: () -> Unit) : ThreadUtils.g_2 = NamedTask(closure, id + System.identityHashCode(obj))
fun createNamedJob(id: String, obj: Any? = null, closure: () -> Unit) : ThreadUtils.h_2 = NamedJob(closure, id + System.identityHashCode(obj))
fun createNamedSelfJob(id: String, obj: Any? = null, closure: (ThreadUtils.h_2) -> Unit) : ThreadUtils.h_2 = NamedSelfJob(closure, id + System.identityHashCode(obj))

inline fun runAsync(noinline closure: () -> Unit) {
    object : ThreadUtils.f_2() {
        override fun run() { closure() }
    }.a()
}
