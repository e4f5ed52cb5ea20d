/*
 * Holds the settings of one text sprite (text, font, colours, position, size, rotation, flips and
 * optional start and end times) and compares them field by field. The nested Alignment enum
 * converts between the lowercase strings "left", "center" and "right", its own constants and
 * Android's Paint.Align. The four lateinit properties must be assigned before equals, hashCode or
 * toString runs, since all three read them.
 */
package ly.img.android.serializer._3._0._0

import android.graphics.Paint
import ly.img.android.serializer._3.type.Required
import ly.img.android.serializer._3.type.WriteAsString

class PESDKFileTextSpriteOptions {
    /**
     * Reading this or any other lateinit property before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var text: String
    lateinit var position: PESDKFileVector
    lateinit var color: PESDKFileSuperColor
    lateinit var fontIdentifier: String
    /**
     * The two times are nullable; equals compares them with null equal only to null, and hashCode
     * counts a null as 0.
     */
    var startTime: Double? = null
    var endTime: Double? = null
    @Required
    var flipHorizontally: Boolean = false
    @Required
    var flipVertically: Boolean = false
    @Required
    var fontSize: Double = 1.0 / 100
    var lineHeight: Double = 1.0
    var alignment: Alignment = Alignment.CENTER
    var backgroundColor: PESDKFileSuperColor = PESDKFileSuperColor(0)
    @Required
    var maxWidth: Double = 1.0
    var rotation: Double = 0.0

    /**
     * Equality and hash cover startTime and endTime too, so options that differ only in timing are
     * not equal. Keep both methods covering the same fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as PESDKFileTextSpriteOptions
        if (text != other.text) return false
        if (fontSize != other.fontSize) return false
        if (lineHeight != other.lineHeight) return false
        if (fontIdentifier != other.fontIdentifier) return false
        if (alignment != other.alignment) return false
        if (color != other.color) return false
        if (backgroundColor != other.backgroundColor) return false
        if (position != other.position) return false
        if (rotation != other.rotation) return false
        if (maxWidth != other.maxWidth) return false
        if (flipHorizontally != other.flipHorizontally) return false
        if (flipVertically != other.flipVertically) return false
        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false
        return true
    }

    override fun hashCode(): Int {
        // Folds each field into the result by multiplying by 31 and adding that field's hash, over
        // the same fields equals checks, so equal options give equal hashes.
        var result = text.hashCode()
        result = 31 * result + fontSize.hashCode()
        result = 31 * result + lineHeight.hashCode()
        result = 31 * result + fontIdentifier.hashCode()
        result = 31 * result + alignment.hashCode()
        result = 31 * result + color.hashCode()
        result = 31 * result + backgroundColor.hashCode()
        result = 31 * result + position.hashCode()
        result = 31 * result + rotation.hashCode()
        result = 31 * result + maxWidth.hashCode()
        result = 31 * result + flipHorizontally.hashCode()
        result = 31 * result + flipVertically.hashCode()
        result = 31 * result + (startTime?.hashCode() ?: 0)
        result = 31 * result + (endTime?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PESDKFileTextSpriteOptions(text='$text', fontSize=$fontSize, " +
                "lineHeight=$lineHeight, fontIdentifier='$fontIdentifier', " +
                "alignment=$alignment, color=$color, backgroundColor=$backgroundColor, " +
                "position=$position, rotation=$rotation, maxWidth=$maxWidth, " +
                "flipHorizontally=$flipHorizontally, flipVertically=$flipVertically)"
    }

    @WriteAsString
    enum class Alignment(private val value: String) {
        LEFT("left"),
        CENTER("center"),
        RIGHT("right");

        /**
         * Maps each constant to the Paint.Align of the same name; because the when has no else, a
         * new constant will not compile until it gets a branch.
         */
        fun getValue(): Paint.Align {
            return when (this) {
                LEFT -> Paint.Align.LEFT
                CENTER -> Paint.Align.CENTER
                RIGHT -> Paint.Align.RIGHT
            }
        }

        /**
         * Returns the lowercase string given to the constant, for example CENTER gives "center",
         * which is the same string forValue matches against.
         */
        override fun toString(): String {
            return value
        }

        companion object {

            /**
             * Maps Paint.Align back to a constant; a null align falls through to the final return
             * and gives CENTER.
             */
            fun fromValue(align: Paint.Align?): Alignment {
                when (align) {
                    Paint.Align.LEFT -> return Alignment.LEFT
                    Paint.Align.RIGHT -> return Alignment.RIGHT
                    Paint.Align.CENTER -> return Alignment.CENTER
                    null -> {}
                }
                return Alignment.CENTER
            }

            @JvmStatic
            fun forValue(value: String): Alignment? {
                values().forEach {
                    if (it.value == value) {
                        return it
                    }
                }
                return null
            }
        }
    }
}
