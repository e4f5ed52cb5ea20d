/*
 * A sticker category entry that opens GiphyStickerFragment under one fixed category ID. For its
 * thumbnail it uses the preview source if one is set. Otherwise it picks one of two bundled Giphy
 * icons, based on how bright the theme's primary color is, so the icon stands out against it. It
 * reports no static thumbnail. Every constructor passes the same ID and fragment class to the
 * superclass.
 */
package ly.img.android.pesdk.giphy.panels.items

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat as ColorCompat
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.CustomStickerCategoryItem
import app.sdkcore.SdkContext
import sticker2.GiphyStickerFragment

/**
 * Custom Sticker category for the Giphy Stickers panel
 *
 */
class GiphyStickerCategoryItem : CustomStickerCategoryItem {
    /**
     * Used when the primary color is dark. The dark variant below is used on light primaries.
     */
    @JvmField
    var lightThumbnailSource: ImageSource = ImageSource.create(resources.R.drawable.imgly_icon_sticker_category_giphy_w)
    @JvmField
    var darkThumbnailSource: ImageSource = ImageSource.create(resources.R.drawable.imgly_icon_sticker_category_giphy_b)

    /**
     * The branches are checked in order. A thumbnail source that is set wins, and it returns its
     * bitmap without the maxWidth bound.
     */
    override fun getThumbnailBitmap(maxWidth: Int): Bitmap? {
        val from = getThumbnailSource()
        return when {
            from != null -> from.bitmap
            // The primary color is resolved from the SdkContext theme on every call, so a theme
            // change is picked up.
            isDarkColor(ColorCompat.getColor(ImageSource.getResources(), ui.R.color.imgly_colorPrimary, SdkContext.getContext().theme)) -> {
                lightThumbnailSource.getBitmap(maxWidth, maxWidth, false)
            }
            else -> {
                darkThumbnailSource.getBitmap(maxWidth, maxWidth, false)
            }
        }
    }

    override fun hasStaticThumbnail(): Boolean = false

    fun isDarkColor(color: Int): Boolean {
        // Weighted channel sum, rounded, then scaled to 0..1. Pure red gives 54/255 ≈ 0.21, so it
        // counts as dark. Grey 128 gives ≈ 0.502 and white gives 1.0, so neither counts as dark.
        val luminance = (0.2126f * Color.red(color) + 0.7152f * Color.green(color) + 0.0722f * Color.blue(color)).roundToInt() / 255f
        return luminance < 0.5
    }

    override fun getThumbnailBitmap(): Bitmap? {
        // Asks for a bitmap bounded to 1 pixel wide.
        return getThumbnailBitmap(1)
    }

    constructor(source: Parcel) : super(source)
    @JvmOverloads
    constructor(@StringRes name: Int, previewSource: ImageSource? = null)
            : super(STICKER_CATEGORY_ID, GiphyStickerFragment::class.java, name, previewSource)

    @JvmOverloads
    constructor(name: String, previewSource: ImageSource? = null)
            : super(STICKER_CATEGORY_ID, GiphyStickerFragment::class.java, name, previewSource)

    /**
     * Uses the name "giphy" with no preview source.
     */
    constructor() : this("giphy")

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GiphyStickerCategoryItem> =
            object : Parcelable.Creator<GiphyStickerCategoryItem> {
                override fun createFromParcel(source: Parcel): GiphyStickerCategoryItem =
                    GiphyStickerCategoryItem(
                        source
                    )

                override fun newArray(size: Int): Array<GiphyStickerCategoryItem?> =
                    arrayOfNulls(size)
            }

        // The category ID shared by every constructor.
        const val STICKER_CATEGORY_ID = "imgly_sticker_category_giphy"
    }
}
