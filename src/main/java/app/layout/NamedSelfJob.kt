package app.layout

import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Passes itself to the closure, so the job can refer to its own instance.
 */
class NamedSelfJob(private val closure: (ThreadUtils.WorkerTask) -> Unit, name: String) : ThreadUtils.WorkerTask(name) {
    override fun run() {
        closure(this)
    }
}
