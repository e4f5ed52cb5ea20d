/*
 * Describes a frame asset: an id, the optional patch images and a size factor, plus the shared
 * NONE_FRAME that means no frame. The parcel constructor and writeToParcel must stay in step: the
 * base fields first, then the patch asset, then the float. CREATOR rebuilds instances through the
 * parcel constructor.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.frame.CustomPatchFrameAsset

/**
 * A frame drawn around the crop area; [NONE_FRAME] stands for no frame.
 */
class FrameAsset : AbstractAsset {

    /**
     * The patch images the frame is built from, null for [NONE_FRAME].
     */
    val customPatchFrameAsset: CustomPatchFrameAsset?

    /**
     * The frame's width relative to the shorter side of the crop area; FrameSettings takes it as
     * its frame scale.
     */
    val height: Float

    constructor(id: String, customPatchFrameAsset: CustomPatchFrameAsset?, height: Float) : super(id) {
        this.customPatchFrameAsset = customPatchFrameAsset
        this.height = height
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Reads in the order writeToParcel wrote; a null patch asset, as written for NONE_FRAME,
        // comes back as null.
        customPatchFrameAsset = parcel.readParcelable(CustomPatchFrameAsset::class.java.classLoader)
        height = parcel.readFloat()
    }

    /**
     * Compares only the id, so any asset built with NONE_FRAME_ID counts as no frame, not just the
     * shared instance.
     */
    val isNone: Boolean
        get() = id == NONE_FRAME_ID

    /**
     * The group FrameSettings keeps on an aspect change: 1 for a patch frame, which fits any
     * ratio, else 0.
     */
    val isFree: Int
        get() = if (customPatchFrameAsset != null) 1 else 0

    /**
     * A patch frame fits every crop ratio.
     */
    fun matchesRatio(ratio: CropAspectAsset?): Boolean = customPatchFrameAsset != null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(customPatchFrameAsset, flags)
        dest.writeFloat(height)
    }

    override fun getConfigType(): Class<out AbstractAsset> = FrameAsset::class.java

    companion object {
        const val NONE_FRAME_ID = "imgly_frame_none"

        /**
         * Carries no patch asset, so isFree is 0 and matchesRatio is false for it; its size factor
         * is 1.
         */
        @JvmField
        val NONE_FRAME = FrameAsset(NONE_FRAME_ID, null, 1f)

        @JvmField
        val CREATOR = object : Parcelable.Creator<FrameAsset> {
            override fun createFromParcel(source: Parcel) = FrameAsset(source)
            override fun newArray(size: Int) = arrayOfNulls<FrameAsset>(size)
        }
    }
}
