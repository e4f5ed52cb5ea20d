/*
 * Extends the base layout with uppercase text and a random style for each line: lines of fewer
 * than three words become a masked banner block or a plain line, and longer lines become a left or
 * right banderole line, a masked block or a plain line. Each layout has at most one masked block:
 * createLayout clears maskConsumed, the first masked line sets it, and later masked requests fall
 * back to a plain line. The three pickers join the inherited listeners set, so notifyListeners
 * seeds them together with the base sources. Banderoles are parcelled after the font identifiers
 * and read back in the same order.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import lineattributes.TextLineAttributes as TextAttributes
import banderole.BanderoleTextLine
import effects.FrameRenderer
import textline.SimpleTextLine as PlainTextLine
import textline.TextLine
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.text_design.model.ObviLixBanderole
import random.sampling.RandomListPicker
import random.sampling.RandomRangePicker
import random.sampling.addToPool
import text.sticker.ImageBackgroundBlock
import app.text.StringWordList
import app.obvilix.TextLayout
import java.util.Locale

open class ObviLixBlocks : ObviLix {

    constructor(
        identifier: String,
        fonts: List<String>,
        banderoles: List<ObviLixBanderole> = DEFAULT_BANDEROLES,
    ) : super(identifier, fonts) {
        padding.set(0f, 0f, 0f, 0f)
        // Padding and line spacing are not parcelled, so the Parcel constructor sets the same
        // values again.
        lineSpacing = 0.2f / 24f
        this.banderoles = banderoles
    }

    constructor() : this(
        DEFAULT_IDENTIFIER,
        DEFAULT_FONTS,
        DEFAULT_BANDEROLES,
    )

    enum class MaskMode {
        noMask,
        masked;
    }

    lateinit var banderoles: List<ObviLixBanderole>

    private val shortLineRandom = RandomRangePicker { 0..2 }.addToPool(listeners)
    private val longLineRandom = RandomRangePicker { 0..3 }.addToPool(listeners)
    /**
     * Property initialisers run before the constructor body assigns banderoles; the lambda delays
     * reading the lateinit list until the first pick, which is why this works.
     */
    private val randomBanderole = RandomListPicker { banderoles }.addToPool(listeners)

    var maskConsumed = false

    override var textStyle: FrameRenderer?
        get() = textStyleOverride

        set(value) {
            textStyleOverride = value
        }

    private var textStyleOverride: FrameRenderer? = null

    @Suppress("ConvertTwoComparisonsToRangeCheck")
    open fun createMaskedLine(
        words: StringWordList,
        type: MaskMode,
        width: Float,
        attributes: TextAttributes,
    ): TextLine = when (if (maskConsumed) MaskMode.noMask else type) {
        MaskMode.masked -> {
            maskConsumed = true
            val banderole = randomBanderole.pick()
            // The masked block uses the banderole's own font, centred, and ignores the passed
            // attributes; a banderole fontId that is not registered makes the non-null assertion
            // throw.
            ImageBackgroundBlock(
                words,
                width,
                TextAttributes(
                    fontAsset = assetConfig.getAsset(
                        FontAsset::class.java,
                        banderole.fontId
                    )!!,
                    align = Paint.Align.CENTER,
                ),
                banderole.image,
                banderole.scaledInsets(width),
                null,
                -1
            )
        }
        MaskMode.noMask -> {
            PlainTextLine(
                words,
                width,
                attributes,
            )
        }
    }

    override fun createLayout(text: String, width: Float): TextLayout {
        // Reset before the base layout runs so each new layout may contain one masked block again.
        maskConsumed = false
        return super.createLayout(text, width)
    }

    @Suppress("ConvertTwoComparisonsToRangeCheck")
    override fun createTextLine(
        words: StringWordList,
        index: Int,
        width: Float,
        attributes: TextAttributes,
    ): TextLine {

        // This checks the number of words, unlike the base merge rule, which checks totalLength.
        return if (words.size < 3) {
            createMaskedLine(
                words,
                when (shortLineRandom.pick()) {
                    // Picked value 0 asks for a mask; values 1 and 2 give a plain line.
                    0 -> MaskMode.masked
                    1 -> MaskMode.noMask
                    2 -> MaskMode.noMask
                    else -> throw RuntimeException("Random out of range")
                },
                width,
                attributes
            )
        } else {
            when (longLineRandom.pick()) {
                0 -> BanderoleTextLine(
                    words,
                    width,
                    attributes,
                    BanderoleTextLine.Side.left,
                )
                1 -> BanderoleTextLine(
                    words,
                    width,
                    attributes,
                    BanderoleTextLine.Side.right,
                )
                // If the layout already has its mask, createMaskedLine turns this into a plain
                // line.
                2 -> createMaskedLine(
                    words,
                    MaskMode.masked,
                    width,
                    attributes
                )
                3 -> PlainTextLine(
                    words,
                    width,
                    attributes,
                )
                else -> throw RuntimeException("Random out of range")
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Written after the font identifiers, matching the read order in the Parcel constructor.
        dest.writeTypedList(banderoles)
    }

    constructor(parcel: Parcel) : super(parcel) {
        padding.set(0f, 0f, 0f, 0f)
        lineSpacing = 0.2f / 24f

        // The non-null assertion throws if the parcel holds no banderole list at this position.
        banderoles = parcel.createTypedArrayList(ObviLixBanderole.CREATOR)!!
    }

    /**
     * preprocess text before lines are generated
     */
    override fun preprocessText(inputText: String): String {
        // Uppercasing happens before the split, so line lengths and merging are computed on the
        // uppercase text in the device locale.
        return super.preprocessText(inputText).uppercase(Locale.getDefault())
    }

    companion object {

        @JvmField
        val DEFAULT_IDENTIFIER = "imgly_text_design_blocks"

        private val DEFAULT_FONTS = listOf(
            "imgly_font_outfit_bold"
        )

        private val DEFAULT_BANDEROLES = listOf(
            ObviLixBanderole.blackBackground,
            ObviLixBanderole.small,
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<ObviLixBlocks> {
            override fun createFromParcel(source: Parcel) = ObviLixBlocks(
                source
            )

            override fun newArray(size: Int) = arrayOfNulls<ObviLixBlocks?>(size)
        }
    }
}
