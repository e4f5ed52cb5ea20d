/*
 * Lays out uppercased text with 0.025 line spacing and 0.1 padding on every side. Fonts come from
 * ObviLix, but the petit formal script font may appear on only one line per layout. createLayout
 * clears petitFormalSeen, getFontAsset sets it on the first petit formal line and swaps bungee
 * inline onto later ones, and createTextLine lowercases the petit formal line. textStyle returns a
 * new pick from the border frame presets on each read.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import effects.BorderFrameRenderer
import effects.FrameRenderer
import lineattributes.TextLineAttributes
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.FontAsset
import random.sampling.RandomArrayPicker
import random.sampling.addToPool
import app.text.StringWordList
import app.obvilix.TextLayout
import textline.SimpleTextLine
import textline.TextLine
import app.time.AssetLoader.requireAssetById as getAsset
import java.util.Locale

open class ObviLixEqualWidth : ObviLix {

    constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    init {
        lineSpacing = 0.025f
        val rect: MultiRect = padding
        rect.setTop(0.1f)
        rect.setLeft(0.1f)
        rect.setRight(0.1f)
        rect.setBottom(0.1f)
    }

    /**
     * Per-layout flag; without the reset in createLayout, a second layout would never get the
     * script font.
     */
    var petitFormalSeen = false
    override fun getFontAsset(index: Int, words: StringWordList): FontAsset {
        val asset = super.getFontAsset(index, words)
        if (asset.id == "imgly_font_petit_formal_script") {
            if (petitFormalSeen) {
                return getAsset(
                    assetConfig,
                    FontAsset::class,
                    "imgly_font_bungee_inline"
                )
            }
            petitFormalSeen = true
        }
        return asset
    }

    override fun createLayout(text: String, width: Float): TextLayout {
        petitFormalSeen = false
        return super.createLayout(text, width)
    }

    override fun createTextLine(
        words: StringWordList,
        index: Int,
        width: Float,
        attributes: TextLineAttributes
    ): TextLine {
        // The whole text was uppercased in preprocessText, so this script line is the only one
        // that ends up lowercase.
        val lineWords = if (attributes.fontAsset.id == "imgly_font_petit_formal_script")
            words.lowerCased()
        else
            words

        return SimpleTextLine(lineWords, width, attributes)
    }

    private var currentLayout: FrameRenderer? = null

    // Every read picks from the presets; a set value is only stored.
    override var textStyle: FrameRenderer?
        get() = fontCache.pick()
        set(value) {
            currentLayout = value
        }

    private val fontCache = RandomArrayPicker { BorderFrameRenderer.PRESETS }.addToPool(listeners)

    override fun preprocessText(inputText: String): String {
        // Uses the default locale, so case mapping follows the device language setting.
        val s = super.preprocessText(inputText).uppercase(Locale.getDefault())
        return s
    }

    companion object {
        @JvmField
        val DEFAULT_IDENTIFIER = "imgly_text_design_equal_width"

        private val DEFAULT_FONTS = listOf(
            "imgly_font_ultra",
            "imgly_font_bungee_inline",
            "imgly_font_petit_formal_script",
        )

        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixEqualWidth> =
            object : Parcelable.Creator<ObviLixEqualWidth> {

                override fun createFromParcel(source: Parcel): ObviLixEqualWidth = ObviLixEqualWidth(source)

                override fun newArray(size: Int): Array<ObviLixEqualWidth?> = arrayOfNulls(size)
            }
    }

}
