package app.pattern

import app.text.StringWordList
import lineattributes.TextLineAttributes
import textline.TextLine

/**
 * A row of a text design that draws a shape instead of text.
 */
abstract class AbstractPattern(
    words: StringWordList,
    width: Float,
    attributes: TextLineAttributes,
) : TextLine(words, width, attributes) {

    private var shearing = 0f

    /** Slant of the shape in degrees. */
    val shearingAngle: Float
        get() = shearing

    fun setShearingAngle(angle: Float) {
        shearing = angle
    }
}
