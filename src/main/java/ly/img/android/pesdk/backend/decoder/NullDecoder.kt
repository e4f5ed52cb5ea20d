/*
 * Answers every decoder query with nothing and never touches the resource id it is given. It can
 * therefore be created for an empty source without opening a stream.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.annotation.AnyRes
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.constant.DrawableState

/**
 * The decoder of an empty source (resource id 0): its size is zero and it gives no bitmaps.
 */
class NullDecoder(resources: Resources, @Suppress("UNUSED_PARAMETER") @AnyRes resourceId: Int) : Decoder(resources) {

    override val drawable: Drawable?
        get() = null

    /**
     * ImageSize.ZERO is one shared instance whose isZero and isEmpty are both true.
     */
    override fun decodeSize(): ImageSize = ImageSize.ZERO

    /**
     * All three bitmap overloads return null whatever the bounds, region, state or sample size.
     */
    override fun getBitmap(boundsWidth: Int, boundsHeight: Int, fitIntoBounds: Boolean, state: DrawableState?): Bitmap? = null

    override fun getBitmap(bounds: RectF, region: RectF): Bitmap? = null

    override fun getBitmap(slice: MultiRect, sampleSize: Int): Bitmap? = null
}
