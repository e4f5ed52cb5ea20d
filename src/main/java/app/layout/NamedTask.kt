package app.layout

import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Adapts a closure to g_2, under the given name.
 */
class NamedTask(private val closure: () -> Unit, name: String) : ThreadUtils.WorkerTask(name){
    override fun run() {
        closure()
    }
}
