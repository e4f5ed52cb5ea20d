/*
 * Lays out text through the inherited ObviLixBlocks flow but gives every line of one layout the
 * same font. Each createLayout call first stores a pick from fontAssetsProperty in the font field.
 * getFontAsset then returns that field for every line, so the pick has to happen before the
 * superclass builds any line.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import lineattributes.TextLineAttributes
import ly.img.android.pesdk.backend.model.config.FontAsset
import app.text.StringWordList
import app.obvilix.TextLayout
import textline.SimpleTextLine
import textline.TextLine

/**
 * This class extends [ObviLixBlocks] and renders all lines of one layout
 * with a single font, which is taken from the font assets for every new layout.
 */

open class ObviLixBlocksCondensed : ObviLixBlocks {

    /**
     * Holds FontAsset.DEFAULT until the first createLayout call replaces it.
     */
    var font: FontAsset = FontAsset.DEFAULT

    constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    override fun createLayout(text: String, width: Float): TextLayout {
        // Picked before delegating, so every getFontAsset call made during this layout sees the
        // new value.
        font = fontAssetsProperty.pick()
        return super.createLayout(text, width)
    }

    override fun getFontAsset(index: Int, words: StringWordList): FontAsset = font
    /**
     * The mask type is ignored, so a line requested as masked is drawn like any other line.
     */
    override fun createMaskedLine(
        words: StringWordList,
        type: MaskMode,
        width: Float,
        attributes: TextLineAttributes
    ): TextLine = SimpleTextLine(words, width, attributes)


    companion object {
        @JvmField
        val DEFAULT_IDENTIFIER = "imgly_text_design_blocks_condensed"

        private val DEFAULT_FONTS = listOf(
            "imgly_font_ostrich_sans_heavy",
            "imgly_font_ostrich_sans_bold",
            "imgly_font_ostrich_sans_black"
        )

        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixBlocksCondensed> =
            object : Parcelable.Creator<ObviLixBlocksCondensed> {

                override fun createFromParcel(source: Parcel): ObviLixBlocksCondensed = ObviLixBlocksCondensed(source)

                override fun newArray(size: Int): Array<ObviLixBlocksCondensed?> = arrayOfNulls(size)
            }
    }
}
