/*
 * Represents a width and height pair with component-wise arithmetic. Each operation returns a new
 * SizeValue and leaves its operands untouched, though width and height themselves stay mutable.
 * Equality and hashing compare both components exactly.
 */
package app.obvilix

import androidx.annotation.FloatRange
import androidx.annotation.Size

import ly.img.android.pesdk.backend.model.ImageSize

class SizeValue(
    @FloatRange(from = 0.0)
    var width: Float,
    @FloatRange(from = 0.0)
    var height: Float,
) {
    /**
     * Width over height; a zero height yields infinity or NaN rather than throwing, so 4 by 0
     * gives positive infinity.
     */
    val aspectRatio: Float
        get() = width / height

    constructor(@Size(2) size: FloatArray) : this(
        width = size[0],
        height = size[1],
    )

    constructor(@Size(2) size: ImageSize) : this(
        width = size.width.toFloat(),
        height = size.height.toFloat(),
    )

    /**
     * Multiplies component-wise, so 2 by 3 times 4 by 5 gives 8 by 15.
     */
    fun multiply(size: SizeValue): SizeValue =
        SizeValue(
            width * size.width,
            height * size.height
        )

    fun multiply(size: Float): SizeValue =
        SizeValue(
            width * size,
            height * size
        )

    fun add(size: SizeValue): SizeValue =
        SizeValue(
            width + size.width,
            height + size.height
        )

    fun add(size: Float): SizeValue =
        SizeValue(
            width + size,
            height + size
        )

    fun subtract(size: SizeValue): SizeValue =
        SizeValue(
            width - size.width,
            height - size.height
        )

    fun subtract(size: Float): SizeValue =
        SizeValue(
            width - size,
            height - size
        )

    /**
     * True when either side is zero, so 5 by 0 counts as zero even though its width is not.
     */
    fun isZero(): Boolean =
        width == ZERO.width || height == ZERO.height

    /**
     * Divides each component separately; a zero divisor component gives infinity or NaN, not an
     * exception.
     */
    fun divide(size: SizeValue): SizeValue =
        SizeValue(
            width / size.width,
            height / size.height
        )

    fun divide(size: Float): SizeValue =
        SizeValue(
            width / size,
            height / size
        )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as SizeValue
        if (width != other.width) return false
        return height == other.height
    }

    override fun hashCode(): Int =
        width.hashCode() * 31 + height.hashCode()

    companion object {
        @JvmField
        val ZERO: SizeValue = SizeValue(0f, 0f)
    }

    override fun toString(): String =
        "SizeValue{ width=$width, height=$height }"
}
