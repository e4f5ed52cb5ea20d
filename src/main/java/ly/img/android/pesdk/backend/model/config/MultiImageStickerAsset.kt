/*
 * Groups sticker variants under one id and shows the first variant's image and options as its own.
 * Each variant gets this id as its parent at construction. The variant keeps that id through
 * parcelling, since ImageStickerAsset writes parentId. The variant list follows the base fields in
 * the parcel.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

/**
 * A sticker with several variants; the first variant is its image, and a tap on the sticker
 * switches to the next one.
 */
class MultiImageStickerAsset : ImageStickerAsset {

    private val variants: List<ImageStickerAsset>

    constructor(id: String, variants: List<ImageStickerAsset>) :
            super(id, variants[0].imageSource, variants[0].optionMode) {
        this.variants = variants
        variants.forEach { it.parentId = id }
    }

    constructor(parcel: Parcel) : super(parcel) {
        variants = parcel.createTypedArrayList(ImageStickerAsset.CREATOR)!!
    }

    override val variantCount: Int
        get() = variants.size

    /**
     * index must lie in 0 until variantCount.
     */
    fun getVariant(index: Int): ImageStickerAsset = variants[index]

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeTypedList(variants)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MultiImageStickerAsset> {
            override fun createFromParcel(source: Parcel) = MultiImageStickerAsset(source)
            override fun newArray(size: Int) = arrayOfNulls<MultiImageStickerAsset>(size)
        }
    }
}
