/*
 * Holds a color as one packed ARGB int and converts it to and from a JSON list of fractions in the
 * range 0.0 to 1.0. parseRaw reads three (RGB) or four (RGBA) parts, each scaled by convertPart,
 * and writeRaw always emits four parts with alpha last, so its output parses back to the same
 * channels.
 */
package ly.img.android.serializer._3.type

import android.graphics.Color
import android.util.Log
import kotlin.math.roundToInt

class IMGLYJsonColor @JvmOverloads constructor(
    var value: Int = Color.TRANSPARENT
) {
    /**
     * Scales one fraction to a channel byte, e.g. 0.5 gives 127.5, which rounds to 128; anything
     * not numeric or outside 0.0 to 1.0 is logged and becomes 255.
     */
    private fun convertPart(raw: Any?, value: Any?): Int {
        val part = when (value) {
            is Double -> value
            is Float -> value.toDouble()
            is Int -> value.toDouble()
            else -> null
        }
        if (part != null && (0.0..1.0).contains(part)) {
            return (255f * part).roundToInt()
        }
        Log.e("IMGLY", "can't read color, value parts must be in range 0.0 - 1.0 $raw")
        return 255
    }

    /**
     * Input that is not a list leaves value unchanged, and a wrong length or a thrown exception
     * also keeps the previous color.
     */
    fun parseRaw(raw: Any?) {
        (raw as? List<Any?>)?.let { list ->
            value = try {
                when (list.size) {
                    3 -> Color.argb(
                        255,
                        convertPart(raw, list[0]),
                        convertPart(raw, list[1]),
                        convertPart(raw, list[2])
                    )
                    4 -> Color.argb(
                        convertPart(raw, list[3]),
                        convertPart(raw, list[0]),
                        convertPart(raw, list[1]),
                        convertPart(raw, list[2])
                    )
                    else -> {
                        Log.e(
                            "ConfigLoader",
                            "Color array must have 3 value for RGB or 4 values for RGBA, but the value is $raw"
                        )
                        value
                    }
                }
            } catch (e: Exception) {
                Log.e("ConfigLoader", "can't parse color value $raw")
                value
            }
        }
    }

    /**
     * Example: opaque red writes [1.0, 0.0, 0.0, 1.0].
     */
    fun writeRaw(): Any? = listOf(
        Color.red(value).toFloat() / 255f,
        Color.green(value).toFloat() / 255f,
        Color.blue(value).toFloat() / 255f,
        Color.alpha(value).toFloat() / 255f
    )
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as IMGLYJsonColor

        return value == other.value
    }
    override fun hashCode(): Int = value

    override fun toString(): String = "IMGLYJsonColor(value=$value)"
}
