/*
 * Builds on ObviLixBlocks by framing the text lines it produces between two pattern decorations. A
 * long line goes on top and a long-and-short line goes at the bottom, both given the layout width.
 * Their heights scale with that width.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import lineattributes.TextLineAttributes
import pattern.PatternDrawable
import app.text.StringWordList
import textline.SimpleTextLine
import textline.TextLine

/**
 * This class extends [ObviLixBlocks] with a light font and adds
 * a long line above and a long-and-short line below the text block.
 */

open class ObviLixBlocksLight : ObviLixBlocks {

    constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    /**
     * For width 500, the top pattern is 16 high and the bottom one 40. Each is laid out before
     * insertion, and inserting at index 0 shifts every text line down by one.
     */
    override fun createTextLines(lines: ArrayList<StringWordList>, width: Float): MutableList<TextLine> {
        val textLines = super.createTextLines(lines, width)
        val longLine = PatternDrawable.PatternType.longLine
        val aboveSpacer = PatternDrawable(width, width * 0.032f, type = longLine)
        aboveSpacer.layout()
        val longAndShortLine = PatternDrawable.PatternType.longAndShortLine
        val onBottom = PatternDrawable(width, 0.08f * width, type = longAndShortLine)
        onBottom.layout()
        textLines.add(0, aboveSpacer)
        textLines.add(onBottom)
        return textLines
    }

    /**
     * Ignores type, so no line of this design is drawn masked.
     */
    override fun createMaskedLine(
        words: StringWordList,
        type: MaskMode,
        width: Float,
        attributes: TextLineAttributes
    ): TextLine = SimpleTextLine(words, width, attributes)

    companion object {
        @JvmField
        val DEFAULT_IDENTIFIER = "imgly_text_design_blocks_light"

        private val DEFAULT_FONTS = listOf(
            "imgly_font_sue_ellen_francisco"
        )

        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixBlocksLight> =
            object : Parcelable.Creator<ObviLixBlocksLight> {

                override fun createFromParcel(source: Parcel): ObviLixBlocksLight = ObviLixBlocksLight(source)

                override fun newArray(size: Int): Array<ObviLixBlocksLight?> = arrayOfNulls(size)
            }
    }
}
