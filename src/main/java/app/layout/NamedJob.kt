package app.layout

import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Adapts a closure to h_2, under the given name.
 */
class NamedJob(private val closure: () -> Unit, name: String) : ThreadUtils.WorkerTask(name) {
    override fun run() {
        closure()
    }
}
