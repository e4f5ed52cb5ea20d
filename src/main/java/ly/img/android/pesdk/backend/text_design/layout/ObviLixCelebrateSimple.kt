/*
 * Extends ObviLixCelebrate with a decorative sticker above the text and an occasional masked line
 * for short text. createTextLines marks the layout enabled, picks one of the images and places it
 * first. createTextLine forces the rasa font onto very short lines. Depending on a coin flip and
 * maskConsumed, it may return a masked line instead of the inherited lowercasing SimpleTextLine.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import lineattributes.TextLineAttributes
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.FontAsset
import random.sampling.RandomListPicker
import random.sampling.WeightedCoin
import random.sampling.addToPool
import sticker.DecorativeSticker
import app.text.StringWordList
import textline.TextLine
import app.time.AssetLoader.requireAssetById as getAsset

/**
 * This text design adds a decorative image above the text and may render short lines masked.
 */
open class ObviLixCelebrateSimple : ObviLixCelebrate {

    constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) :
        super(identifier, fonts, ObviLixCelebrate.defaultBanderoles)

    /**
     * The picker's lambda returns this property, so it yields whatever list is assigned when it is
     * called.
     */
    var images: List<ImageSource> = listOf(
        DecorativeSticker.decorative5,
        DecorativeSticker.decorative6,
        DecorativeSticker.decorative7
    )
    private val imageSupplier = RandomListPicker { images }.addToPool(listeners)

    override fun createTextLines(lines: ArrayList<StringWordList>, width: Float): MutableList<TextLine> {
        layoutEnabled = true
        // The sticker is half as high as it is wide, for example 1000 by 500. It is laid out
        // before the text lines are built.
        val image = DecorativeSticker(width, width * 0.5f, imageSupplier.pick(), true)
        image.layout()
        val textLines = super.createTextLines(lines, width)
        textLines.add(0, image)
        return textLines
    }

    private val chance = WeightedCoin(2, 1).addToPool(listeners)

    override fun createTextLine(words: StringWordList, index: Int, width: Float, attributes: TextLineAttributes): TextLine {
        val c = words.totalLength()
        if (c < 4) {
            // Lines shorter than four characters get rasa regular. The change is made in
            // attributes, so both the masked path and the inherited path use it.
            attributes.fontAsset = getAsset(
                assetConfig,
                FontAsset::class,
                "imgly_font_rasa_regular"
            )
        }

        // Flipped before the condition, so each line consumes one flip whether or not it is short
        // or a mask was already used.
        val flip = chance.flip()
        // For "Hi" (length 2) with maskConsumed false and a true flip, the line comes back masked
        // and set in rasa regular.
        if (c < 13 && !maskConsumed && flip) {
            return createMaskedLine(words, MaskMode.masked, width, attributes)
        }
        return super.createTextLine(words, index, width, attributes)
    }

    init {
        padding.set(0f, 0f, 0f, 0f)
    }

    companion object {
        @JvmField
        val DEFAULT_IDENTIFIER = "imgly_text_design_celebrate_simple"

        private val DEFAULT_FONTS = listOf(
            "imgly_font_allison_regular",
            "imgly_font_rasa_regular"
        )

        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixCelebrateSimple> =
            object : Parcelable.Creator<ObviLixCelebrateSimple> {

                override fun createFromParcel(source: Parcel): ObviLixCelebrateSimple = ObviLixCelebrateSimple(source)

                override fun newArray(size: Int): Array<ObviLixCelebrateSimple?> = arrayOfNulls(size)
            }
    }
}
