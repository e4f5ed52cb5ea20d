package app.layout

import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Adapts a closure to a ThreadUtils.WorkerTask, under the given name.
 */
class NamedTask(private val closure: () -> Unit, name: String) : ThreadUtils.WorkerTask(name){
    override fun run() {
        closure()
    }
}
