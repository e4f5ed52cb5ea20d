/*
 * Worker task that appends the clicked library clip's video source to the composition as a new
 * video part, then closes the library panel.
 */
package ly.img.android.pesdk.ui.panels

import androidx.annotation.WorkerThread

import ly.img.android.pesdk.backend.model.VideoPart
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.VideoClipItem
import ly.img.android.pesdk.utils.ThreadUtils

class VideoClipLoadTask(
    taskName: String,
    private val panel: VideoLibraryToolPanel,
    private val item: AbstractIdItem,
) : ThreadUtils.WorkerTask(taskName) {
    @WorkerThread
    override fun run() {
        // The cast holds because the panel creates this task only for VideoClipItem clicks.
        val videoSource = (item as VideoClipItem).videoSource
        
        val compositionSettings = panel.compositionSettings
        compositionSettings.addVideoPart(
            VideoPart(videoSource)
        )
        
        panel.closeMenu()
    }
}
