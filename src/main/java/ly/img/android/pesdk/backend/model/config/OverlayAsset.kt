/*
 * Describes an overlay image with the blend mode and intensity the overlay tool starts from;
 * DEFAULT has no image and stands for no overlay. The resource constructor wraps the drawable id
 * in an ImageSource and delegates. The parcel holds the base fields, the image source, the blend
 * mode ordinal and the intensity, and the parcel constructor reads them back in the same order.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import app.editor.types.BlendMode
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * An image laid over the whole photo with a blend mode; [DEFAULT] stands for no overlay.
 */
class OverlayAsset : AbstractAsset {

    /**
     * The overlay image, null for [DEFAULT].
     */
    val imageSource: ImageSource?

    /**
     * The blend mode the overlay tool starts with for this overlay.
     */
    val defaultBlendMode: BlendMode

    /**
     * The intensity the overlay tool starts with for this overlay.
     */
    val defaultIntensity: Float

    constructor(id: String, imageSource: ImageSource?, defaultBlendMode: BlendMode, defaultIntensity: Float) : super(id) {
        this.imageSource = imageSource
        this.defaultBlendMode = defaultBlendMode
        this.defaultIntensity = defaultIntensity
    }

    constructor(id: String, @DrawableRes resourceId: Int, defaultBlendMode: BlendMode, defaultIntensity: Float) :
            this(id, ImageSource.create(resourceId), defaultBlendMode, defaultIntensity)

    constructor(parcel: Parcel) : super(parcel) {
        // A null image source, as for DEFAULT, is written as null and read back as null.
        imageSource = parcel.readParcelable(ImageSource::class.java.classLoader)
        // The blend mode travels as its ordinal, so the BlendMode constant order must stay the
        // same between writing and reading.
        defaultBlendMode = BlendMode.values()[parcel.readInt()]
        defaultIntensity = parcel.readFloat()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(imageSource, flags)
        dest.writeInt(defaultBlendMode.ordinal)
        dest.writeFloat(defaultIntensity)
    }

    override fun getConfigType(): Class<out AbstractAsset> = OverlayAsset::class.java

    companion object {
        /**
         * The cast gives the null argument the ImageSource? type, so this calls the first
         * constructor.
         */
        @JvmField
        val DEFAULT = OverlayAsset("imgly_overlay_none", null as ImageSource?, BlendMode.NORMAL, 1f)

        @JvmField
        val CREATOR = object : Parcelable.Creator<OverlayAsset> {
            override fun createFromParcel(source: Parcel) = OverlayAsset(source)
            override fun newArray(size: Int) = arrayOfNulls<OverlayAsset>(size)
        }
    }
}
