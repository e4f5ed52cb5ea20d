/*
 * Treats small primitive arrays as points, sizes, rects, quads and colors, and adds numeric
 * rounding, clamping, power-of-two and bit-flag helpers. Arrays are changed in place, and the
 * set-style functions return the same array so calls can be chained. The accessor properties fix
 * the slot layout: slots 0 and 1 hold x/y or width/height, slots 2 and 3 hold z/b or a second
 * size, and eight-slot arrays hold four quad corners. The color helpers convert between packed
 * ARGB ints and float components in 0..1.
 */
package app.time

import android.graphics.Color
import android.graphics.Matrix
import android.util.SparseArray
import androidx.annotation.CheckResult
import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import androidx.annotation.IntRange
import androidx.annotation.Size
import app.geometry.TransformMatrix
import app.layout.Easing as LoopMath
import app.layout.TimeUnitConverter
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

const val NANOS_PER_SECOND = 1_000_000_000L
const val NANOS_PER_MILLI = 1_000_000L
const val NANOS_PER_MICRO = 1_000L

/**
 * Reads the array as x,y pairs, and Matrix.mapPoints overwrites each pair in place with its
 * transformed position.
 */
fun FloatArray.mapPoints(transformation: Matrix) = this.apply {
    transformation.mapPoints(this)
}

/**
 * Gets a matrix from TransformMatrix.obtain(), lets the instructions set it up, maps the points,
 * then hands the matrix back through recycle(), so the lambda should not keep a reference to it.
 */
inline fun FloatArray.transformPoints(instructions: Matrix.() -> Unit) = this.apply {
    val matrix = TransformMatrix.obtain()
    instructions.invoke(matrix)
    matrix.mapPoints(this)
    matrix.recycle()
}

/**
 * Follows the same obtain, configure, map and recycle order as transformPoints, but the matrix
 * maps the rect bounds in place.
 */
inline fun MultiRect.transformRect(instructions: Matrix.() -> Unit) = this.apply {
    val matrix = TransformMatrix.obtain()
    instructions.invoke(matrix)
    matrix.mapRect(this)
    matrix.recycle()
}

/**
 * Scales this size, keeping its aspect ratio, if it exceeds the given max width or height.
 * The side with the larger overflow is set to its maximum.
 *
 * @return this array.
 */
fun IntArray.fitInsideMax(maxWidth: Int, maxHeight: Int): IntArray = this.apply {
    // Nothing changes when both sides fit. The maxFloat(1F) guards below keep a zero or negative
    // limit from becoming a divisor.
    if (this[0] > maxWidth || this[1] > maxHeight) {
        val widthOverflow = this[0] / maxWidth.toFloat().maxFloat(1F)
        val heightOverflow = this[1] / maxHeight.toFloat().maxFloat(1F)

        // The side that overflows more decides the scale. For example, 4000x3000 into 1920x1080
        // gives overflows of 2.08 and 2.78, so height becomes 1080 and width becomes
        // round(4000*1080/3000) = 1440.
        if (widthOverflow >= heightOverflow) {
            // The old width is saved because slot 0 is overwritten before the height is rescaled
            // from it.
            val oldWidth = this[0]
            this[0] = maxWidth
            this[1] = ((this[1] * maxWidth).toDouble() / oldWidth).roundToInt()
        } else {
            val oldHeight = this[1]
            this[1] = maxHeight
            this[0] = ((this[0] * maxHeight).toDouble() / oldHeight).roundToInt()
        }
    }
}

/**
 * Scales this size, keeping its aspect ratio, if it exceeds the given max size (width, height).
 * The side with the larger overflow is set to its maximum.
 *
 * @return this array.
 */
fun IntArray.fitInsideSize(maxSize: IntArray): IntArray = this.apply {
    // Uses the same rule as fitInsideMax, with the limits read from slots 0 and 1 of maxSize.
    val maxWidth = maxSize[0]
    val maxHeight = maxSize[1]

    if (this[0] > maxWidth || this[1] > maxHeight) {
        val widthOverflow = this[0] / maxWidth.toFloat().maxFloat(1F)
        val heightOverflow = this[1] / maxHeight.toFloat().maxFloat(1F)

        if (widthOverflow >= heightOverflow) {
            val oldWidth = this[0]
            this[0] = maxWidth
            this[1] = ((this[1] * maxWidth).toDouble() / oldWidth).roundToInt()
        } else {
            val oldHeight = this[1]
            this[1] = maxHeight
            this[0] = ((this[0] * maxHeight).toDouble() / oldHeight).roundToInt()
        }
    }
}

/**
 * A size counts as empty when either dimension is zero, even if the other one is not.
 */
val IntArray.isEmpty
    get() = this[0] == 0 || this[1] == 0

/**
 * Compares the products width*height, so 2x8 and 4x4 compare as equal.
 */
fun IntArray.compareArea(other: IntArray): Int {
    return (this[0] * this[1]).compareTo(other[0] * other[1])
}

/**
 * Writes normalized 0..1 components into glColor in r, g, b, a order. glColor needs at least four
 * slots.
 */
fun argbToGlColor(argbAndroidColor: Int, glColor: FloatArray) {
    val r = Color.red(argbAndroidColor) / 255f
    val g = Color.green(argbAndroidColor) / 255f
    val b = Color.blue(argbAndroidColor) / 255f
    val a = Color.alpha(argbAndroidColor) / 255f

    glColor[0] = r
    glColor[1] = g
    glColor[2] = b
    glColor[3] = a
}

fun FloatArray.scaleInPlace(factor: Float) {
    for (i in this.indices) {
        this[i] *= factor
    }
}

@CheckResult
fun Int.roundToMultiple(v: Int): Int {
    // Rounds to the nearest multiple, and a remainder of exactly half rounds up. For example, with
    // v=5, 17 has remainder 2 and 0.4 < 0.5, giving 15, while 18 has remainder 3, giving
    // 18+(5-3)%5 = 20.
    return if ((this % v).toFloat() / v < 0.5F) this - this % v else this + (v - this % v) % v
}

@CheckResult
fun Long.roundToMultiple(v: Long): Long {
    return if ((this % v).toDouble() / v < 0.5) this - this % v else this + (v - this % v) % v
}

fun FloatArray.setPoint(x: Float, y: Float) = this.also {
    it[0] = x
    it[1] = y
}

fun FloatArray.setPoint3(x: Float, y: Float, z: Float) = this.also {
    it[0] = x
    it[1] = y
    it[2] = z
}

/**
 * Visits values by index from 0 to the size read at the start, in the SparseArray's key order.
 * Keys are not passed to the block.
 */
fun <T> SparseArray<T>.forEachValue(block: (T) -> Unit) {
    val size = this.size()

    for (i in 0 until size) {
        block.invoke(this.valueAt(i))
    }
}

fun FloatArray.setRectValues(x: Float, y: Float, x2: Float, y2: Float) = this.also {
    it[0] = x
    it[1] = y
    it[2] = x2
    it[3] = y2
}

fun FloatArray.setQuadValues(
    x1: Float,
    y1: Float,
    x2: Float,
    y2: Float,
    x3: Float,
    y3: Float,
    x4: Float,
    y4: Float
) = this.also {
    it[0] = x1
    it[1] = y1
    it[2] = x2
    it[3] = y2
    it[4] = x3
    it[5] = y3
    it[6] = x4
    it[7] = y4
}

fun FloatArray.setArgbColor(argbAndroidColor: Int) = this.also {

    val r = Color.red(argbAndroidColor) / 255f
    val g = Color.green(argbAndroidColor) / 255f
    val b = Color.blue(argbAndroidColor) / 255f
    val a = Color.alpha(argbAndroidColor) / 255f

    it[0] = r
    it[1] = g
    it[2] = b
    it[3] = a
}

fun FloatArray.setRgbaColor(
    r: Int, g: Int, b: Int, a: Float
) = this.also {
    it[0] = r / 255f
    it[1] = g / 255f
    it[2] = b / 255f
    it[3] = a
}

fun FloatArray.setRgbaColorBytes(r: Int, g: Int, b: Int, a: Int) = this.also {
    it[0] = r / 255f
    it[1] = g / 255f
    it[2] = b / 255f
    it[3] = a / 255f
}

fun IntArray.resetToZero() = this.also {
    this[0] = 0
    this[1] = 0
}

fun IntArray.setSize(
    x: Int, y: Int
) = this.also {
    it[0] = x
    it[1] = y
}

infix fun IntArray.copySize(values: IntArray) = this.also {
    this[0] = values[0]
    this[1] = values[1]
}

/**
 * Blends each ARGB channel linearly after clamping progress to 0..1. For example, alpha 0 to 255
 * at progress 0.5 gives 127.5, which rounds to 128.
 */
fun Int.interpolateColor(@ColorInt secondColor: Int, progress: Float): Int {
    val r = Color.red(this)
    val secondR = Color.red(secondColor)

    val g = Color.green(this)
    val secondG = Color.green(secondColor)

    val b = Color.blue(this)
    val secondB = Color.blue(secondColor)

    val a = Color.alpha(this)
    val secondA = Color.alpha(secondColor)

    val progressClamped = LoopMath.clamp(progress, 0F, 1F)

    return Color.argb(
        (a + (secondA - a) * progressClamped).roundToInt(),
        (r + (secondR - r) * progressClamped).roundToInt(),
        (g + (secondG - g) * progressClamped).roundToInt(),
        (b + (secondB - b) * progressClamped).roundToInt()
    )
}

@CheckResult
fun Float.squareFloat(): Float = this * this

@CheckResult
fun Int.squareInt(): Int = this * this

@CheckResult
fun Long.squareLong(): Long = this * this

@CheckResult
fun Double.squareDouble(): Double = this * this

/**
 * The parameter is a lower bound, so the result is never below min. The minX functions below
 * mirror this with an upper bound.
 */
@CheckResult
fun Int.maxInt(min: Int): Int = max(this, min)

@CheckResult
infix fun Long.maxLong(min: Long): Long = max(this, min)

@CheckResult
fun Float.maxFloat(min: Float): Float = max(this, min)

@CheckResult
fun Double.maxDouble(min: Double): Double = max(this, min)

@CheckResult
fun Int.minInt(max: Int): Int = min(this, max)

@CheckResult
infix fun Long.minLong(max: Long): Long = min(this, max)

@CheckResult
fun Float.minFloat(max: Float): Float = min(this, max)

@CheckResult
fun Double.minDouble(max: Double): Double = min(this, max)

@CheckResult
fun Int.hasFlag(flag: Int): Boolean {
    // True when any bit of flag is set, not only when all of them are.
    return (this and flag) != 0
}

@CheckResult
fun Long.hasFlag(flag: Long): Boolean {
    return (this and flag) != 0L
}

@CheckResult
fun Int.anyFlagUnset(flag: Int): Boolean {
    // True when at least one bit of flag is clear in this value. For example, 0b101 with flag
    // 0b011 is true because bit 1 is clear.
    return (this.inv() and flag) != 0
}

@CheckResult
fun Long.anyFlagUnset(flag: Long): Boolean {
    return (this.inv() and flag) != 0L
}

@CheckResult
fun Float.isNotFinite(): Boolean {
    return this.isInfinite() || this.isNaN()
}

@CheckResult
fun Int.nextPowerOfTwo(): Int {
    // Subtracting one and then spreading the highest set bit into every lower bit gives a run of
    // ones, and adding one gives the power of two. For example, 100 gives 99, which spreads to
    // 127, so the result is 128. A value that is already a power of two, and 0, passes the check
    // below and comes back unchanged.
    val num = this - 1
    val or1 = num or (num shr 1)
    val or2 = or1 or (or1 shr 2)
    val or3 = or2 or (or2 shr 4)
    val or4 = or3 or (or3 shr 8)
    val or5 = or4 or (or4 shr 16)
    return if ((this and num) == 0) this else or5 + 1
}

@CheckResult
fun Long.nextPowerOfTwo(): Long {
    // Uses the same bit spreading as the Int version, with one more shift by 32 to cover the upper
    // half of the Long.
    val num = this - 1
    val or1 = num or (num shr 1)
    val or2 = or1 or (or1 shr 2)
    val or3 = or2 or (or2 shr 4)
    val or4 = or3 or (or3 shr 8)
    val or5 = or4 or (or4 shr 16)
    val or6 = or5 or (or5 shr 32)
    return if ((this and num) == 0L) this else or6 + 1L
}

@CheckResult
fun Int.nextPowerOfTwoAbove(): Int {
    // Always moves strictly above the input. For example, 64 gives 128, and 100 also gives 128.
    val above = this.nextPowerOfTwo()
    return if (above == this) {
        this shl 1
    } else {
        above
    }
}

@CheckResult
fun Long.nextPowerOfTwoAbove(): Long {
    val above = this.nextPowerOfTwo()
    return if (above == this) {
        this shl 1
    } else {
        above
    }
}

@CheckResult
fun Float.roundToMultiple(v: Float): Float {
    // Uses the same nearest-multiple rule as the Int version, applied with the floating-point
    // remainder.
    return if ((this % v) / v < 0.5F) {
        this - this % v
    } else {
        this + (v - this % v) % v
    }
}

@CheckResult
fun Double.roundToMultiple(v: Double): Double {
    return if ((this % v) / v < 0.5) {
        this - this % v
    } else {
        this + (v - this % v) % v
    }
}

@CheckResult
fun Float.floorToMultiple(v: Float): Float {
    // Removes the remainder from %. For positive values this gives the multiple at or below the
    // value, for example 17 with v=5 gives 15.
    return this - this % v
}

@CheckResult
fun Double.floorToMultiple(v: Double): Double {
    return this - this % v
}

@CheckResult
fun Int.floorToMultiple(v: Int): Int {
    return this - this % v
}

@CheckResult
fun Long.floorToMultiple(v: Long): Long {
    return this - this % v
}

@CheckResult
fun Float.ceilToMultiple(v: Float): Float {
    // The outer % v turns a zero remainder into a zero step, so 20 with v=5 stays 20, while 17
    // becomes 17+3 = 20.
    return this + (v - this % v) % v
}

@CheckResult
fun Double.ceilToMultiple(v: Double): Double {
    return this + (v - this % v) % v
}

@CheckResult
fun Int.ceilToMultiple(v: Int): Int {
    return this + (v - this % v) % v
}

@CheckResult
fun Long.ceilToMultiple(v: Long): Long {
    return this + (v - this % v) % v
}

@CheckResult
fun Double.ceilToInt(): Int {
    return ceil(this).toInt()
}

@CheckResult
fun Float.ceilToInt(): Int {
    // Takes the ceiling in double precision and then truncates toward zero to an Int.
    return ceil(this.toDouble()).toFloat().toInt()
}

@CheckResult
fun Double.ceilToLong(): Long {
    return ceil(this).toLong()
}

fun Int.newFloatArray(): FloatArray = FloatArray(this)

/**
 * Counts the arguments that are true, and returns 0 for an empty argument list.
 */
fun countTrue(vararg booleans: Boolean): Int {
    var count = 0

    for (i in booleans.indices) {
        if (booleans[i]) {
            count++
        }
    }
    return count
}

fun FloatArray.copyFrom(from: FloatArray): FloatArray = this.apply {
    // Copies all of from into the start of this array. This array must be at least as long as
    // from.
    from.copyInto(this)
}

@CheckResult
fun Float.orIfNotFinite(value: Float): Float {
    // Falls back to value for NaN and for either infinity, and keeps every other value, including
    // zero.
    return if (this.isInfinite() || this.isNaN()) {
        value
    } else {
        this
    }
}

@CheckResult
fun Double.orIfNotFinite(value: Double): Double {
    return if (this.isInfinite() || this.isNaN()) {
        value
    } else {
        this
    }
}

/**
 * Several names share the same slot so one array can serve different roles. Slot 0 is x, width,
 * firstWidth and r. Slot 1 is y, height, firstHeight and g. Slot 2 is z, b and secondWidth. Slot 3
 * is a, w and secondHeight.
 */
inline var FloatArray.x: Float
    get() = this[0]
    set(value) {
        this[0] = value
    }

inline var FloatArray.firstWidth: Float
    get() = this[0]
    set(value) {
        this[0] = value
    }

inline var FloatArray.width: Float
    get() = this[0]
    set(value) {
        this[0] = value
    }

inline var IntArray.x: Int
    get() = this[0]
    set(value) {
        this[0] = value
    }

inline var IntArray.width: Int
    get() = this[0]
    set(value) {
        this[0] = value
    }

inline var FloatArray.r: Float
    get() = this[0]
    set(value) {
        this[0] = value
    }

inline var FloatArray.y: Float
    get() = this[1]
    set(value) {
        this[1] = value
    }

inline var FloatArray.firstHeight: Float
    get() = this[1]
    set(value) {
        this[1] = value
    }

inline var FloatArray.height: Float
    get() = this[1]
    set(value) {
        this[1] = value
    }

inline var IntArray.y: Int
    get() = this[1]
    set(value) {
        this[1] = value
    }

inline var IntArray.height: Int
    get() = this[1]
    set(value) {
        this[1] = value
    }

inline var FloatArray.g: Float
    get() = this[1]
    set(value) {
        this[1] = value
    }
inline var FloatArray.secondWidth: Float
    get() = this[2]
    set(value) {
        this[2] = value
    }

inline var FloatArray.z: Float
    get() = this[2]
    set(value) {
        this[2] = value
    }

inline var FloatArray.b: Float
    get() = this[2]
    set(value) {
        this[2] = value
    }

inline var FloatArray.a: Float
    get() = this[3]
    set(value) {
        this[3] = value
    }

inline var FloatArray.secondHeight: Float
    get() = this[3]
    set(value) {
        this[3] = value
    }


inline var FloatArray.w: Float
    get() = this[3]
    set(value) {
        this[3] = value
    }


// x1 & y1 are the first point of a quad, x2 & y2 the second point
inline var FloatArray.x1: Float
    get() = this[0]
    set(value) {
        this[0] = value
    }

inline var FloatArray.y1: Float
    get() = this[1]
    set(value) {
        this[1] = value
    }

inline var FloatArray.x2: Float
    get() = this[2]
    set(value) {
        this[2] = value
    }

inline var FloatArray.y2: Float
    get() = this[3]
    set(value) {
        this[3] = value
    }

/** 4, 5 are the 3rd point of a quad. 4 = x, then 5 = y **/
inline var FloatArray.x3: Float
    get() = this[4]
    set(value) {
        this[4] = value
    }

inline var FloatArray.y3: Float
    get() = this[5]
    set(value) {
        this[5] = value
    }

/** 6, 7 are the 4th point of a quad. 6 = x, then 7 = y **/
inline var FloatArray.x4: Float
    get() = this[6]
    set(value) {
        this[6] = value
    }

inline var FloatArray.y4: Float
    get() = this[7]
    set(value) {
        this[7] = value
    }

@Size(2)
fun zeroPoint() = floatArrayOf(0F, 0F)

@Size(2)
fun newPoint(x: Float, y: Float) = floatArrayOf(x, y)

@Size(3)
fun zeroVector3() = floatArrayOf(0f, 0f, 0f)

@Size(3)
fun newVector3(x: Float, y: Float, z: Float) = floatArrayOf(x, y, z)

@Size(4)
fun zeroVector4() = floatArrayOf(0f, 0f, 0f, 0f)

@Size(4)
fun newVector4(x: Float, y: Float, z: Float, w: Float) = floatArrayOf(x, y, z, w)

@Size(4)
fun newRgbaColor(red: Int, green: Int, blue: Int, alpha: Float) = floatArrayOf(red / 255f, green / 255f, blue / 255f, alpha)

@Size(4)
fun newRgbaColorFromInts(red: Int, green: Int, blue: Int, alpha: Int) = floatArrayOf(red / 255f, green / 255f, blue / 255f, alpha / 255f)

@Size(8)
fun zeroQuad() = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)

@Size(8)
fun newQuad(x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float, x4: Float, y4: Float) =
    floatArrayOf(x1, y1, x2, y2, x3, y3, x4, y4)

@Size(2)
fun newSize(width: Float, height: Float) = floatArrayOf(width, height)

@Size(4)
fun newSizes(firstWidth: Float, firstHeight: Float, secondWidth: Float, secondHeight: Float) =
    floatArrayOf(firstWidth, firstHeight, secondWidth, secondHeight)

@Size(2)
fun newIntSize(width: Int, height: Int) = intArrayOf(width, height)

/** Packs an alpha from 0..1 and red, green, blue from 0..255 into an ARGB color int. */
fun argbColorInt(
    @FloatRange(from = 0.0, to = 1.0) alpha: Float = 1F,
    @IntRange(from = 0, to = 255) red: Int,
    @IntRange(from = 0, to = 255) green: Int,
    @IntRange(from = 0, to = 255) blue: Int
): Int {
    // Alpha is scaled from 0..1 to 0..255 and rounded, so 0.5 becomes 128 in the top byte. The
    // channels are not masked, so each one must stay within 0..255 or its bits spill into the
    // neighboring byte.
    return ((alpha * 255).roundToInt() shl 24) or (red shl 16) or (green shl 8) or blue
}

fun colorIntOf(@IntRange(from = 0, to = 4294967295) @ColorInt value: Int): Int {
    return value
}

/** Packs alpha, red, green and blue from 0..255 into an ARGB color int. */
fun argbColorIntFromBytes(
    @IntRange(from = 0, to = 255) alpha: Int = 255,
    @IntRange(from = 0, to = 255) red: Int,
    @IntRange(from = 0, to = 255) green: Int,
    @IntRange(from = 0, to = 255) blue: Int
): Int {
    // Uses the same packing as argbColorInt but with alpha already in 0..255. The default of 255
    // gives a fully opaque color.
    return (alpha shl 24) or (red shl 16) or (green shl 8) or blue
}

fun colorIntFromLong(@IntRange(from = 0, to = 4294967295) @ColorInt value: Long): Int {
    return value.toInt()
}

/**
 * Converts any TimeUnit amount to nanoseconds through TimeUnitConverter, for use alongside the
 * NANOS_PER constants above.
 */
fun toNanos(value: Long, unit: TimeUnit): Long {
    return TimeUnitConverter.convert(value, unit, TimeUnit.NANOSECONDS)
}
