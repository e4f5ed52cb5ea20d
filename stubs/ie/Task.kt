// Stand-in for the task type of the ML library's services (outside code that no registry serves):
// a finished result that listeners (k: on success, h: on failure) and n_2.a (await) read. The
// stand-in's tasks finish at once and do not fail.
package ie

class Task<T> private constructor(private val result: T) {
    fun k(listener: (T) -> Unit): Task<T> = apply { listener(result) }

    @Suppress("UNUSED_PARAMETER")
    fun h(listener: (Throwable) -> Unit): Task<T> = this

    internal fun await(): T = result

    companion object {
        fun <T> completed(result: T): Task<T> = Task(result)
    }
}

/** Waits for tasks. */
object n_2 {
    /** The result of [task]. */
    @JvmStatic
    fun <T> a(task: Task<T>): T = task.await()
}
