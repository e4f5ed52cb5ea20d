/*
 * Turns a bundled font asset, picked by the id held in each FontFamily entry, into a
 * TextPaintHelper so subclasses can measure and draw text with that typeface; the looked-up asset
 * is cast to FontAsset, so an asset of any other type fails with ClassCastException.
 */
package app.text2

import android.content.Context
import android.graphics.Typeface
import app.text.TextPaintHelper
import app.time.AssetLoader
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoderDrawable
import ly.img.android.pesdk.backend.model.config.FontAsset

abstract class FontTextDrawable(
    context: Context?
) : CanvasDecoderDrawable(context) {
    enum class FontFamily(id: String) {
        OpenSans("imgly_font_open_sans_bold"),
        NunitoBold("imgly_font_nunito_bold"),
        ;

        val id: String

        init {
            this.id = id
        }
    }

    fun getDrawableFont(font: FontFamily): TextPaintHelper {
        val typeface: Typeface = (AssetLoader.requireAssetById(
            assets,
            FontAsset::class,
            assetId = font.id
        ) as FontAsset).typeface
        return TextPaintHelper(typeface)
    }
}
