/*
 * Base type for drawings rendered by CanvasDecoder: subclasses paint in unscaled coordinates in
 * draw and report calculateSize, which size caches on first use. Given a Context, init looks up
 * the StateHandler from it; a failed lookup is only printed, and assets needs stateHandler
 * assigned.
 */
package ly.img.android.pesdk.backend.decoder.vector

import android.content.Context
import android.graphics.Canvas
import app.state2.StateHandlerOwner
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

abstract class CanvasDecoderDrawable @JvmOverloads constructor(val context: Context? = null) : StateHandlerOwner {

    override lateinit var stateHandler: StateHandler

    init {
        if (context != null) {
            try {
                stateHandler = StateHandler.findInViewContext(context)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    val assets: AssetConfig by lazy { stateHandler.getStateModel(AssetConfig::class.java) }

    abstract fun draw(canvas: Canvas)

    abstract fun calculateSize(): ImageSize

    val size by lazy { calculateSize() }
}
