/*
 * Base operator for sprite layers that decides drawing and selection from its settings and the
 * video presentation time. LoadState and VideoState are looked up lazily on first use.
 */
package app.overlay

import layers.Operator

import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

abstract class SpriteLayer(
    stateHandler: StateHandler,
    private val settings: SpriteLayerSettings,
) : Operator(stateHandler) {

    /**
     * Looked up on first read rather than at construction.
     */
    private val loadStateDelegate = lazy { this.stateHandler.getStateModel(LoadState::class.java) }
    private val loadState: LoadState get() = loadStateDelegate.value
    private val videoStateDelegate = lazy { this.stateHandler.getStateModel(VideoState::class.java) }
    private val videoState: VideoState get() = videoStateDelegate.value

    /**
     * Movable while the settings are active or on top.
     */
    val isMovable: Boolean get() = settings.active || settings.isTopLayer

    /**
     * This parses as (isEnabled && videoState.isSeekInProgress) || isInTimeRange, so a layer inside its time range is
     * drawn even when it is disabled.
     */
    override fun shouldDrawLayer(): Boolean = isEnabled && videoState.isSeekInProgress || isInTimeRange

    /**
     * Unlike shouldDrawLayer, no seek check: either flag alone makes the layer selectable.
     */
    override fun isSelectable(): Boolean =
        isEnabled || isInTimeRange

    private val isInTimeRange: Boolean
        get() {
            val startTime: Long = settings.startTimeInNano
            val endTime: Long = settings.endTime
            // Inclusive at both ends; with start 1000 and end 2000, times 1000 and 2000 both count
            // as in range.
            return videoState.presentationTimeInNano.run { startTime <= this && this <= endTime }
        }
}
