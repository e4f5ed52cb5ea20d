package app.sdkcore

import android.content.Context
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The products of the editor: PESDK edits photos, VESDK edits videos.
 */
enum class ProductType {
    PESDK,
    VESDK;

    companion object {
        /** The product of the editor that [context] belongs to; PESDK outside of an editor. */
        @JvmStatic
        operator fun get(context: Context): ProductType = try {
            StateHandler.findInViewContext(context).getFeatureMap()
        } catch (e: StateHandler.StateHandlerNotFoundException) {
            PESDK
        }
    }
}
