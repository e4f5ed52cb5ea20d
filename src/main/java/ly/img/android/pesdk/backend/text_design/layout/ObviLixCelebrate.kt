/*
 * Sets lines in a rotating choice of fonts and lowercases those set in the handycheera or allison
 * fonts. It also scales down the inherited line count estimate and counts words by length. Each
 * createLayout resets layoutEnabled and lineSpacing before handing over to ObviLixBlocks. Every
 * line goes from createTextLine to createBlock and becomes a SimpleTextLine.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import lineattributes.TextLineAttributes
import ly.img.android.pesdk.backend.text_design.model.ObviLixBanderole
import app.text.StringWordList
import app.obvilix.TextLayout
import textline.SimpleTextLine
import textline.TextLine
import app.time.maxInt

/**
 * This text design cycles through its fonts line by line and lowercases
 * the lines set in the handycheera or allison font.
 */
open class ObviLixCelebrate : ObviLixBlocks {

    /**
     * Cleared at the start of each createLayout; ObviLixCelebrateSimple sets it to true while
     * building its lines.
     */
    var layoutEnabled = false

    constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS, DEFAULT_BANDEROLES)

    constructor(parcel: Parcel) : super(parcel)

    constructor(
        identifier: String,
        fonts: List<String>,
        banderoles: List<ObviLixBanderole>,
    ) : super(identifier, fonts, banderoles)

    init {
        padding.set(0f, 0f, 0f, 0f)
    }

    /**
     * With the default fonts, index 0 gives handycheera, 1 gives rasa and 2 wraps back to
     * handycheera. An empty fonts list makes the modulo throw ArithmeticException.
     */
    override fun getFontAsset(index: Int, words: StringWordList) = fonts[index % fonts.size]

    fun createBlock(words: StringWordList, width: Float, attributes: TextLineAttributes): TextLine {
        // Decided by the font already set in attributes, so a font swapped in by a subclass before
        // this call controls the casing.
        val lineWords = when (attributes.fontAsset.id) {
            "imgly_font_handycheera_regular",
            "imgly_font_allison_regular" -> words.lowerCased()
            else -> words
        }

        return SimpleTextLine(lineWords, width, attributes)
    }

    /**
     * Scales the inherited estimate to 70 percent and truncates it, so 5 becomes 3, before
     * maxInt(1) is applied.
     */
    override fun estimateLineCount(words: StringWordList) = (super.estimateLineCount(words) * 0.7f).toInt().maxInt(1)

    /**
     * Integer division by five: a total length of 23 gives 4 before maxInt(1).
     */
    override fun countWords(words: StringWordList) = (words.totalLength() / 5).maxInt(1)
    override fun createLayout(text: String, width: Float): TextLayout {
        layoutEnabled = false
        // Overwrites any earlier spacing with 1/30 on every layout.
        lineSpacing = 1f / 30f
        return super.createLayout(text, width)
    }

    override fun createTextLine(
        words: StringWordList,
        index: Int,
        width: Float,
        attributes: TextLineAttributes
    ): TextLine = createBlock(words, width, attributes)

    companion object {
        @JvmField
        val DEFAULT_IDENTIFIER = "imgly_text_design_celebrate"

        private val DEFAULT_FONTS = listOf(
            "imgly_font_handycheera_regular",
            "imgly_font_rasa_regular",
        )

        private val DEFAULT_BANDEROLES =
            listOf(
                ObviLixBanderole.celebrate01,
                ObviLixBanderole.celebrate02
            )

        @JvmStatic
        val defaultBanderoles: List<ObviLixBanderole>
            get() = DEFAULT_BANDEROLES

        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixCelebrate> =
            object : Parcelable.Creator<ObviLixCelebrate> {

                override fun createFromParcel(source: Parcel): ObviLixCelebrate = ObviLixCelebrate(source)

                override fun newArray(size: Int): Array<ObviLixCelebrate?> = arrayOfNulls(size)
            }
    }
}
