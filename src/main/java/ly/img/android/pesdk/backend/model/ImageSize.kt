/*
 * Holds a width and height with optional orientation, flags and sample size. It parcels all five
 * fields, yet compares and hashes on width and height alone.
 */
package ly.img.android.pesdk.backend.model

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.kotlin_extension.KParcelable

/**
 * Pixel size of an image or video, as its decoder reports it.
 */
class ImageSize @JvmOverloads constructor(
    @JvmField val width: Int,
    @JvmField val height: Int,
    /** Exif orientation of the source, 0 if unknown. */
    @JvmField val orientation: Int = 0,
    /** Decode flags of the source, see [FLAG_FIXED_SIZE]. */
    @JvmField val flags: Int = 0,
    private val sampleSize: Int = 1
) : KParcelable {

    /** Width divided by height. */
    val aspect: Float
        get() = width.toFloat() / height.toFloat()

    /**
     * Zero needs both sides at 0; isEmpty is broader, so 0x5 or -1x-1 is empty but not zero.
     */
    val isZero: Boolean
        get() = width == 0 && height == 0

    fun isEmpty(): Boolean = width <= 0 || height <= 0

    /**
     * getScale is 1 divided by this value, so a sample size of 4 means 0.25.
     */
    fun getSampleSize(): Int = sampleSize

    /**
     * The decoded size relative to the source: 1 / sample size.
     */
    fun getScale(): Double = 1.0 / sampleSize

    /**
     * Tests only the FLAG_FIXED_SIZE bit; other bits are ignored.
     */
    fun isFixedSize(): Boolean = flags and FLAG_FIXED_SIZE != 0

    /**
     * Reads in the order writeToParcel writes: width, height, orientation, flags, sample size.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeInt(orientation)
        // this.flags because the parameter flags shadows the property.
        parcel.writeInt(this.flags)
        parcel.writeInt(sampleSize)
    }

    /**
     * Orientation, flags and sample size are ignored, so 1920x1080 with orientation 90 equals
     * plain 1920x1080; both hash to 31 * 1920 + 1080 = 60600.
     */
    override fun equals(other: Any?): Boolean = other is ImageSize && other.width == width && other.height == height

    override fun hashCode(): Int = 31 * width + height

    override fun toString(): String = "ImageSize(${width}x$height)"

    companion object {
        const val FLAG_FIXED_SIZE = 1

        @JvmField
        val ZERO = ImageSize(0, 0)

        /**
         * EMPTY is the same instance as ZERO.
         */
        @JvmField
        val EMPTY = ZERO

        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageSize> {
            override fun createFromParcel(source: Parcel) = ImageSize(source)
            override fun newArray(size: Int) = arrayOfNulls<ImageSize>(size)
        }
    }
}
