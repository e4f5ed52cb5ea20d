/*
 * Describes a library sticker: its image source, the color options the sticker tool shows for it,
 * and the id of a multi-image parent when it is one of that parent's variants. Stickers with
 * variants override variantCount, and plain stickers report one. The parcel layout is base fields,
 * image source, option ordinal and parent id, and the reading constructor takes them in that same
 * order.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * An image sticker of the sticker library.
 */
open class ImageStickerAsset : AbstractAsset {

    /**
     * Which color options the sticker tool offers for this sticker.
     */
    enum class OptionMode {
        NO_OPTIONS,
        COLORIZED_STICKER,
        SOLID_STICKER,
        ADJUSTMENT_OPTIONS
    }

    val imageSource: ImageSource

    val optionMode: OptionMode

    /**
     * The id of the [MultiImageStickerAsset] this sticker is a variant of, or null.
     */
    var parentId: String? = null
        /**
         * Only code in this module may set it; MultiImageStickerAsset sets it on each of its
         * variants.
         */
        internal set

    /**
     * The number of variants a tap on the sticker cycles through.
     */
    open val variantCount: Int
        get() = 1

    @JvmOverloads
    constructor(id: String, imageSource: ImageSource, optionMode: OptionMode = OptionMode.NO_OPTIONS) : super(id) {
        this.imageSource = imageSource
        this.optionMode = optionMode
    }

    constructor(id: String, @DrawableRes resourceId: Int, optionMode: OptionMode) :
            this(id, ImageSource.create(resourceId), optionMode)

    constructor(parcel: Parcel) : super(parcel) {
        // The !! makes a parcel without an image source fail here with a NullPointerException.
        imageSource = parcel.readParcelable(ImageSource::class.java.classLoader)!!
        // The option is stored by ordinal, so reordering or inserting constants changes what
        // parcelled values read back as.
        optionMode = OptionMode.values()[parcel.readInt()]
        parentId = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(imageSource, flags)
        dest.writeInt(optionMode.ordinal)
        dest.writeString(parentId)
    }

    override fun getConfigType(): Class<out AbstractAsset> = ImageStickerAsset::class.java

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageStickerAsset> {
            override fun createFromParcel(source: Parcel) = ImageStickerAsset(source)
            override fun newArray(size: Int) = arrayOfNulls<ImageStickerAsset>(size)
        }
    }
}
