package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.R
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.panels.item.FontPreviewItem
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.ui.panels.item.TextStickerAlignOption
import ly.img.android.pesdk.ui.panels.item.TextStickerColorOption
import ly.img.android.pesdk.ui.panels.item.TextStickerOption
import ly.img.android.pesdk.ui.panels.item.TextStickerQuickOption
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList
import app.sdkcore.ProductType
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig

/**
 * This class bundles your different [FontItem]'s and you decide which fonts resource should be used.
 */
class UiConfigText @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    var optionList: DataSourceArrayList<OptionItem> by SettingsProperty(
        DataSourceArrayList<OptionItem>().apply {
            add(TextStickerOption(13))
            add(TextStickerOption(2))
            add(TextStickerColorOption(3, 0))
            add(TextStickerColorOption(4, 0))
            add(TextStickerAlignOption(5, Paint.Align.CENTER))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    var quickOptionsList: DataSourceArrayList<OptionItem> by SettingsProperty(
        DataSourceArrayList<OptionItem>().apply {
            add(TextStickerQuickOption(0))
            add(TextStickerQuickOption(9))

            add(SpaceFillItem(1))
            add(ToggleOption(8, R.string.imgly_option_to_front, R.drawable.imgly_icon_to_front))

            add(SpaceFillItem(1))
            add(HistoryOption(11, R.drawable.imgly_icon_undo, false))
            add(HistoryOption(12, R.drawable.imgly_icon_redo, false))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    var fontList: DataSourceIdItemList<FontItem> by SettingsProperty(
        DataSourceIdItemList<FontItem>().apply {
            // Rebuild the preview list whenever the font list changes.
            addCallback(
                object : DataSourceArrayList.Callback {

                    override fun onListChanged(data: List<*>) {
                        // Every callback here except the two before-removal ones throws away
                        // fontPreviewList and rebuilds it from the whole data list. Previews
                        // therefore keep fontList's order and never collect stale entries. The
                        // before-removal ones leave the previews as they are.
                        data.appendFontPreviews(fontPreviewList.apply { clear() })
                    }

                    override fun beforeItemRangeRemoved(data: List<*>, start: Int, count: Int) {
                    }

                    override fun onItemRangeAdded(data: List<*>, start: Int, count: Int) {
                        data.appendFontPreviews(fontPreviewList.apply { clear() })
                    }

                    override fun onItemAdded(data: List<*>, start: Int) {
                        data.appendFontPreviews(fontPreviewList.apply { clear() })
                    }

                    override fun onItemChanged(data: List<*>, start: Int) {
                        data.appendFontPreviews(fontPreviewList.apply { clear() })
                    }

                    override fun beforeItemRemoved(data: List<*>, start: Int) {
                    }

                    override fun onItemRangeRemoved(data: List<*>, start: Int, count: Int) {
                        data.appendFontPreviews(fontPreviewList.apply { clear() })
                    }

                    override fun onItemRemoved(data: List<*>, start: Int) {
                        data.appendFontPreviews(fontPreviewList.apply { clear() })
                    }
                }
            )
        },
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )
        /**
         * The setter is private, so callers can only change the contents of fontList. The preview
         * listener stays attached to this one instance.
         */
        private set

    var fontPreviewList: DataSourceIdItemList<FontPreviewItem> by SettingsProperty(
        DataSourceIdItemList<FontPreviewItem>(),
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )
        private set

    var textColorList: DataSourceArrayList<ColorItem> by SettingsProperty(
        DataSourceArrayList<ColorItem>().apply {
            add(ColorPipetteItem(R.string.color_pipette))
            add(ColorItem(R.string.color_white, ColorAsset(Color.WHITE)))
            // 0xff7d7d7d is a Long literal because it exceeds Int.MAX_VALUE. toInt() keeps the
            // ARGB bits, giving a negative Int with full alpha.
            add(ColorItem(R.string.color_gray, ColorAsset(0xff7d7d7d.toInt())))
            add(ColorItem(R.string.color_black, ColorAsset(Color.BLACK)))
            add(ColorItem(R.string.color_light_blue, ColorAsset(0xff66ccff.toInt())))
            add(ColorItem(R.string.color_blue, ColorAsset(0xff6686ff.toInt())))
            add(ColorItem(R.string.color_violet, ColorAsset(0xff8666ff.toInt())))
            add(ColorItem(R.string.color_purple, ColorAsset(0xffbd67e3.toInt())))
            add(ColorItem(R.string.color_pink, ColorAsset(0xffff65cb.toInt())))
            add(ColorItem(R.string.color_red, ColorAsset(0xffe75050.toInt())))
            add(ColorItem(R.string.color_orange, ColorAsset(0xfff28855.toInt())))
            add(ColorItem(R.string.color_gold, ColorAsset(0xfffecc66.toInt())))

            add(ColorItem(R.string.color_yellow, ColorAsset(0xfffff763.toInt())))

            add(ColorItem(R.string.color_lime, ColorAsset(0xffcbff65.toInt())))
            add(ColorItem(R.string.color_light_green, ColorAsset(0xff9cef96.toInt())))
            add(ColorItem(R.string.color_turquoise, ColorAsset(0xff54ffea.toInt())))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )
        private set

    var textBackgroundColorList: DataSourceArrayList<ColorItem> by SettingsProperty(
        DataSourceArrayList<ColorItem>().apply {
            add(ColorPipetteItem(R.string.color_pipette))
            // Transparent is only in the background list. It is the first non-pipette entry there,
            // so it decides the background default.
            add(ColorItem(R.string.color_transparent, ColorAsset(Color.TRANSPARENT)))
            add(ColorItem(R.string.color_white, ColorAsset(Color.WHITE)))
            add(ColorItem(R.string.color_gray, ColorAsset(0xff7d7d7d.toInt())))
            add(ColorItem(R.string.color_black, ColorAsset(Color.BLACK)))
            add(ColorItem(R.string.color_light_blue, ColorAsset(0xff66ccff.toInt())))
            add(ColorItem(R.string.color_blue, ColorAsset(0xff6686ff.toInt())))
            add(ColorItem(R.string.color_violet, ColorAsset(0xff8666ff.toInt())))
            add(ColorItem(R.string.color_purple, ColorAsset(0xffbd67e3.toInt())))
            add(ColorItem(R.string.color_pink, ColorAsset(0xffff65cb.toInt())))
            add(ColorItem(R.string.color_red, ColorAsset(0xffe75050.toInt())))
            add(ColorItem(R.string.color_orange, ColorAsset(0xfff28855.toInt())))
            add(ColorItem(R.string.color_gold, ColorAsset(0xfffecc66.toInt())))

            add(ColorItem(R.string.color_yellow, ColorAsset(0xfffff763.toInt())))

            add(ColorItem(R.string.color_lime, ColorAsset(0xffcbff65.toInt())))

            add(ColorItem(R.string.color_light_green, ColorAsset(0xff9cef96.toInt())))

            add(ColorItem(R.string.color_turquoise, ColorAsset(0xff54ffea.toInt())))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )
        private set

    private var defaultTextColorRaw: Int? by SettingsProperty(
        null,
        Int::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )
    private var defaultTextBackgroundColor: Int? by SettingsProperty(
        null,
        Int::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )
    private var defaultFontIdValue: String? by SettingsProperty(
        null,
        String::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )
    /**
     * Not nullable and defaults to CENTER, so, unlike the other defaults, it needs no resolve
     * step.
     */
    private var defaultTextAlignmentValue: Paint.Align by SettingsProperty(
        Paint.Align.CENTER,
        Paint.Align::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * With this method you can set the font list from multiple Lists with [FontItem]'s.
     *
     * @param fontLists The fonts in which you are interested.
     * @return this [UiConfigText] for chaining
     */
    @SafeVarargs
    fun withFontLists(vararg fontLists: List<FontItem>): UiConfigText {
        // Lists are merged in argument order and duplicates are kept. With no arguments fontList
        // ends up empty, and resolveDefaultFont then throws unless a default font id was set.
        fontList.clear()
        for (list in fontLists) {
            fontList.addAll(list)
        }
        return this
    }

    fun getDefaultTextAlignment(): Paint.Align {
        return defaultTextAlignmentValue
    }

    override fun updateLocks() {
        super.updateLocks()

        if (getProduct() != ProductType.VESDK) {
            // Options with id 13 are removed from optionList on every call unless getProduct() returns
            // VESDK. In the default list the first entry carries that id.
            optionList.removeAll { it.id == 13 }
        }
    }

    /**
     * Use this method to define a default text color.
     *
     * @param defaultColor The preselected default color
     * @return this [UiConfigText] for chaining
     */
    fun withDefaultTextColor(defaultColor: Int): UiConfigText {
        defaultTextColorRaw = defaultColor
        return this
    }

    /**
     * Use this method to define a default text background color.
     *
     * @param defaultColor The preselected default color
     * @return this [UiConfigText] for chaining
     */
    fun withDefaultTextBackgroundColor(defaultColor: Int): UiConfigText {
        defaultTextBackgroundColor = defaultColor
        return this
    }

    /**
     * Use this method to define a default font.
     *
     * @param defaultFont the preselected default font
     * @return this [UiConfigText] for chaining
     */
    fun withDefaultFont(defaultFont: String): UiConfigText {
        defaultFontIdValue = defaultFont
        return this
    }

    /**
     * Use this method to define a default alignment.
     *
     * @param defaultAlignment the preselected default aligning
     * @return this [UiConfigText] for chaining
     */
    fun withDefaultAlignment(defaultAlignment: Paint.Align): UiConfigText {
        defaultTextAlignmentValue = defaultAlignment
        return this
    }

    /**
     * The fonts to choose from: [fontList], filled while it is empty with one item for each font of
     * the [AssetConfig].
     */
    fun resolveFontList(): DataSourceIdItemList<FontItem> {
        if (fontList.isEmpty()) {
            for (font in getStateModel(AssetConfig::class.java).getAssetMap(FontAsset::class.java)) {
                fontList.add(FontItem(font.id, font.id))
            }
        }
        return fontList
    }

    /**
     * Returns the default font id; if none is set, the first font of [fontList] is stored and returned.
     */
    fun resolveDefaultFont(): String {
        var fontId = defaultFontIdValue
        if (fontId == null) {
            // Takes the id of the first font. Later fontList edits do not affect it once it has
            // been stored.
            fontId = resolveFontList().firstOrNull()?.id
            // When fontList is empty, null is stored before the throw, so the next call tries
            // fontList again.
            defaultFontIdValue = fontId
            if (fontId == null) {
                throw RuntimeException("The UiConfigText.fontList is empty, please provide at minimum one item or set UiConfigText.setDefaultFont(String id)")
            }
        }
        return fontId
    }

    /**
     * Returns the default text color; if none is set, the first non-pipette color of [textColorList] is stored and returned.
     */
    fun resolveDefaultTextColor(): Int {
        // A null value means no default has been set or resolved yet.
        val color = defaultTextColorRaw
        if (color == null) {
            // An empty list with no default set is a configuration error, and this throws instead
            // of picking a color.
            if (textColorList.size <= 0) {
                throw RuntimeException("The UiConfigText.textColorList is empty, please provide at minimum one item or set UiConfigText.setDefaultTextColor(int color)")
            }
            var item: ColorItem? = null
            for (colorItem in textColorList) {
                item = colorItem
                if (colorItem !is ColorPipetteItem) break
            }
            // The loop stops at the first entry that is not a ColorPipetteItem. With the default
            // list (pipette, white, …) this resolves to white. If every entry is a pipette, the
            // last pipette is used.
            val resolved = item!!.colorAsset.color
            // The resolved color is stored, so later edits to textColorList do not change a
            // default that has already been resolved.
            defaultTextColorRaw = resolved
            return resolved
        }
        return color
    }

    /**
     * Returns the default background color; if none is set, the first non-pipette color of [textBackgroundColorList] is stored and returned.
     */
    fun resolveDefaultTextBackgroundColor(): Int {
        val color = defaultTextBackgroundColor
        if (color == null) {
            // Same rule as for the text color: an empty background list with no default set
            // throws.
            if (textBackgroundColorList.size <= 0) {
                throw RuntimeException("The UiConfigText.textBackgroundColorList is empty, please provide at minimum one item or set UiConfigText.setDefaultTextBackgroundColor(int color)")
            }
            var item: ColorItem? = null
            for (colorItem in textBackgroundColorList) {
                item = colorItem
                if (colorItem !is ColorPipetteItem) break
            }
            // With the default background list (pipette, transparent, …) this resolves to
            // Color.TRANSPARENT, so text starts with no background.
            val resolved = item!!.colorAsset.color
            // Stored like the text color, so later list edits do not move an already resolved
            // default.
            defaultTextBackgroundColor = resolved
            return resolved
        }
        return color
    }

    /**
     * This method sets the [FontItem] list, in which you are interested.
     *
     * @param fontList The fonts in which you are interested.
     * @return this [UiConfigText] for chaining
     */
    fun withFonts(vararg fontList: FontItem): UiConfigText {
        this.fontList.setAll(listOf(*fontList))
        return this
    }

    /**
     * This method sets the [FontItem] list, in which you are interested.
     *
     * @param fontList The fonts in which you are interested.
     * @return this [UiConfigText] for chaining
     */
    fun withFonts(fontList: List<FontItem>): UiConfigText {
        this.fontList.setAll(fontList)
        return this
    }

    /**
     * This method sets the text color list.
     *
     * @param textColorList The colors in which you are interested.
     * @return this [UiConfigText] for chaining
     */
    fun withTextColors(vararg textColorList: ColorItem): UiConfigText {
        this.textColorList.setAll(listOf(*textColorList))
        return this
    }

    /**
     * This method sets the text color list.
     *
     * @param textColorList The colors in which you are interested.
     * @return this [UiConfigText] for chaining
     */
    fun withTextColors(textColorList: List<ColorItem>): UiConfigText {
        this.textColorList.setAll(textColorList)
        return this
    }

    /**
     * This method sets the text background color list.
     *
     * @param textBackgroundColorList The colors in which you are interested for background text.
     * @return this [UiConfigText] for chaining
     */
    fun withTextBackgroundColors(vararg textBackgroundColorList: ColorItem): UiConfigText {
        this.textBackgroundColorList.setAll(listOf(*textBackgroundColorList))
        return this
    }

    /**
     * This method sets the text background color list.
     *
     * @param textBackgroundColorList The colors in which you are interested for background text.
     * @return this [UiConfigText] for chaining
     */
    fun withTextBackgroundColors(textBackgroundColorList: List<ColorItem>): UiConfigText {
        this.textBackgroundColorList.setAll(textBackgroundColorList)
        return this
    }

    /**
     * Only FontItem entries become previews; anything else in the list is skipped. Items are
     * appended to the given list, which is also returned.
     */
    private fun List<*>.appendFontPreviews(fontPreviewItems: DataSourceIdItemList<FontPreviewItem>): DataSourceIdItemList<FontPreviewItem> {
        for (f in this) {
            if (f is FontItem)
                fontPreviewItems.add(FontPreviewItem(f.id, f.name))
        }
        return fontPreviewItems
    }

    override fun isPersistent2(): Boolean {
        return false
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigText> = object : Parcelable.Creator<UiConfigText> {
            // Rebuilds the settings through the Parcel constructor, the same path as the
            // no-argument constructor but with a source parcel.
            override fun createFromParcel(source: Parcel): UiConfigText {
                return UiConfigText(source)
            }

            override fun newArray(size: Int): Array<UiConfigText?> {
                return arrayOfNulls(size)
            }
        }
    }
}
