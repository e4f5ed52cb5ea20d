/*
 * Gives a custom sticker view a way to return a picked sticker to the sticker tool, plus an image
 * loader for its pictures.
 */
package customsticker

import androidx.fragment.app.Fragment
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset

/**
 * A sticker category that shows a view of its own (a search, a feed) in place of a sticker list.
 * The sticker tool shows it and adds the sticker it hands back, as one picked from a list.
 */
abstract class CustomStickersFragment : Fragment() {

    /**
     * Set by the sticker tool while it shows this fragment.
     */
    var stickerSelectionListener: ((ImageStickerAsset) -> Unit)? = null

    /**
     * Hands the chosen sticker to the sticker tool.
     */
    fun selectSticker(sticker: ImageStickerAsset) {
        // Does nothing while no listener is set, so a pick made before the tool sets one is lost.
        stickerSelectionListener?.invoke(sticker)
    }

    /**
     * Loads the sticker images that the view shows from their addresses.
     */
    val imageLoader = StickerImageLoader()

    /**
     * Forgets the search the view keeps; the sticker tool calls it when it closes.
     */
    open fun clearSearchText() {
    }
}
