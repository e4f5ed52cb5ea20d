/*
 * Holds the default, parcelable UI settings for ObviLix text designs: the quick-option bar, the
 * layout entries, the option panel, the text colors, and two defaults that are filled on first
 * read. Each list and value is backed by an ImglySettings SettingsProperty delegate. The setters
 * refill the existing list through setAll rather than swapping in a new list object.
 * getDefaultTextColor and getDefaultLayoutId return their stored value when it is set; only when
 * it is null do they take one from the color or layout list and store it. updateLocks trims
 * optionList according to the product type.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import app.sdkcore.ProductType
import obvilix.ObviLix
import uicore.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.text_design.layout.ObviLixBlocks
import ly.img.android.pesdk.backend.text_design.layout.ObviLixBlocksCondensed
import ly.img.android.pesdk.backend.text_design.layout.ObviLixBlocksLight
import ly.img.android.pesdk.backend.text_design.layout.ObviLixCelebrate
import ly.img.android.pesdk.backend.text_design.layout.ObviLixCelebrateSimple
import ly.img.android.pesdk.backend.text_design.layout.ObviLixEqualWidth
import ly.img.android.pesdk.backend.text_design.layout.ObviLixEqualWidthFat
import ly.img.android.pesdk.backend.text_design.layout.ObviLixMasked
import ly.img.android.pesdk.backend.text_design.layout.ObviLixMaskedBadge
import ly.img.android.pesdk.backend.text_design.layout.ObviLixMaskedSpeechBubble
import ly.img.android.pesdk.backend.text_design.layout.ObviLixMaskedSpeechBubbleComic
import ly.img.android.pesdk.backend.text_design.layout.ObviLixMultiline
import ly.img.android.pesdk.backend.text_design.layout.ObviLixParticles
import ly.img.android.pesdk.backend.text_design.layout.ObviLixRotated
import ly.img.android.pesdk.backend.text_design.layout.ObviLixSunshine
import ly.img.android.pesdk.backend.text_design.layout.ObviLixWatercolor
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.ui.panels.item.ObviLixColorItem
import ly.img.android.pesdk.ui.panels.item.ObviLixColorOptionItem
import ly.img.android.pesdk.ui.panels.item.ObviLixInvertOption
import ly.img.android.pesdk.ui.panels.item.ObviLixItem
import ly.img.android.pesdk.ui.panels.item.ObviLixOption
import ly.img.android.pesdk.ui.panels.item.ObviLixQuickOption
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

open class UiConfigObviLix @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Declared var, so the whole list can be reassigned, while the other lists are vals and change
     * only through setAll. The number 1 is passed to both SpaceFillItem entries and to the
     * ToggleOption.
     */
    var quickOptionList: DataSourceArrayList<OptionItem> by SettingsProperty(
        DataSourceArrayList<OptionItem>().apply {
            add(ObviLixQuickOption(5))
            add(ObviLixQuickOption(2))
            add(SpaceFillItem(1))
            add(ObviLixInvertOption(0))
            add(ToggleOption(1, ObviLix.Labels.TOGGLE, R.drawable.icon_text_toggle))
            add(SpaceFillItem(1))
            add(HistoryOption(3, R.drawable.icon_undo, false))
            add(HistoryOption(4, R.drawable.icon_redo, false))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    /**
     * Sixteen entries, each pairing a layout class's DEFAULT_IDENTIFIER with a label and a preview
     * image. With this default list, getDefaultLayoutId yields ObviLixBlocks.DEFAULT_IDENTIFIER,
     * because that entry is first.
     */
    val obviLixList: DataSourceIdItemList<ObviLixItem> by SettingsProperty(
        DataSourceIdItemList<ObviLixItem>().apply {
            add(ObviLixItem(ObviLixBlocks.DEFAULT_IDENTIFIER, ObviLix.Labels.BLOCKS, ImageSource.create(ObviLix.Images.BLOCKS)))
            add(ObviLixItem(ObviLixRotated.DEFAULT_IDENTIFIER, ObviLix.Labels.ROTATED, ImageSource.create(ObviLix.Images.ROTATED)))
            add(ObviLixItem(ObviLixBlocksLight.DEFAULT_IDENTIFIER, ObviLix.Labels.BLOCKS_LIGHT, ImageSource.create(ObviLix.Images.BLOCKS_LIGHT)))
            add(ObviLixItem(ObviLixEqualWidth.DEFAULT_IDENTIFIER, ObviLix.Labels.EQUAL_WIDTH, ImageSource.create(ObviLix.Images.EQUAL_WIDTH)))
            add(ObviLixItem(ObviLixMasked.DEFAULT_IDENTIFIER, ObviLix.Labels.MASKED, ImageSource.create(ObviLix.Images.MASKED)))
            add(ObviLixItem(ObviLixCelebrate.DEFAULT_IDENTIFIER, ObviLix.Labels.CELEBRATE, ImageSource.create(ObviLix.Images.CELEBRATE)))
            add(ObviLixItem(ObviLixSunshine.DEFAULT_IDENTIFIER, ObviLix.Labels.SUNSHINE, ImageSource.create(ObviLix.Images.SUNSHINE)))
            add(ObviLixItem(ObviLixMaskedBadge.DEFAULT_IDENTIFIER, ObviLix.Labels.MASKED_BADGE, ImageSource.create(ObviLix.Images.MASKED_BADGE)))
            add(ObviLixItem(ObviLixBlocksCondensed.DEFAULT_IDENTIFIER, ObviLix.Labels.BLOCKS_CONDENSED, ImageSource.create(ObviLix.Images.BLOCKS_CONDENSED)))
            add(ObviLixItem(ObviLixCelebrateSimple.DEFAULT_IDENTIFIER, ObviLix.Labels.CELEBRATE_SIMPLE, ImageSource.create(ObviLix.Images.CELEBRATE_SIMPLE)))
            add(ObviLixItem(ObviLixEqualWidthFat.DEFAULT_IDENTIFIER, ObviLix.Labels.EQUAL_WIDTH_FAT, ImageSource.create(ObviLix.Images.EQUAL_WIDTH_FAT)))
            add(ObviLixItem(ObviLixWatercolor.DEFAULT_IDENTIFIER, ObviLix.Labels.WATERCOLOR, ImageSource.create(ObviLix.Images.WATERCOLOR)))
            add(ObviLixItem(ObviLixParticles.DEFAULT_IDENTIFIER, ObviLix.Labels.PARTICLES, ImageSource.create(ObviLix.Images.PARTICLES)))
            add(ObviLixItem(ObviLixMaskedSpeechBubble.DEFAULT_IDENTIFIER, ObviLix.Labels.SPEECH_BUBBLE, ImageSource.create(ObviLix.Images.SPEECH_BUBBLE)))
            add(ObviLixItem(ObviLixMaskedSpeechBubbleComic.DEFAULT_IDENTIFIER, ObviLix.Labels.SPEECH_BUBBLE_COMIC, ImageSource.create(ObviLix.Images.SPEECH_BUBBLE_COMIC)))
            add(ObviLixItem(ObviLixMultiline.DEFAULT_IDENTIFIER, ObviLix.Labels.MULTILINE, ImageSource.create(ObviLix.Images.MULTILINE)))
        },
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    /**
     * Starts with three entries; outside the VESDK, updateLocks drops the first one, leaving the
     * color swatch entry and the color entry.
     */
    val optionList: DataSourceArrayList<OptionItem> by SettingsProperty(
        DataSourceArrayList<OptionItem>().apply {
            add(ObviLixOption(8, ObviLix.Labels.INVERT, ImageSource.create(R.drawable.icon_text_invert)))
            // 0xFFFFFFFF is a Long literal in Kotlin, so toInt is needed; it wraps to -1, which as
            // an ARGB int is opaque white.
            add(ObviLixColorOptionItem(6, 0xFFFFFFFF.toInt()))
            add(ObviLixOption(7, ObviLix.Labels.COLOR, ImageSource.create(ObviLix.Images.COLOR)))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    /**
     * Private and reached only through getTextColorList and the two setters. With this default
     * list, the first non-pipette entry is the white one (0xFFFFFFFF, -1 as Int), which
     * getDefaultTextColor falls back to.
     */
    private val colorListValue: DataSourceArrayList<ColorItem> by SettingsProperty(
        DataSourceArrayList<ColorItem>().apply {
            add(ObviLixColorItem(R.string.watercolor_white, ColorAsset(0xFFFFFFFF.toInt())))
            add(ObviLixColorItem(R.string.watercolor_grey_light, ColorAsset(0xFF7D7D7D.toInt())))
            add(ObviLixColorItem(R.string.watercolor_black, ColorAsset(0xFF000000.toInt())))
            add(ObviLixColorItem(R.string.watercolor_ocker, ColorAsset(0xFF66CCFF.toInt())))
            add(ObviLixColorItem(R.string.watercolor_orange, ColorAsset(0xFF6686FF.toInt())))
            add(ObviLixColorItem(R.string.watercolor_yellow, ColorAsset(0xFF8666FF.toInt())))
            add(ObviLixColorItem(R.string.watercolor_blue, ColorAsset(0xFFBD67E3.toInt())))
            add(ObviLixColorItem(R.string.watercolor_green, ColorAsset(0xFFFF65CB.toInt())))
            add(ObviLixColorItem(R.string.watercolor_indigo, ColorAsset(0xFFE75050.toInt())))
            add(ObviLixColorItem(R.string.watercolor_magenta, ColorAsset(0xFFF28855.toInt())))
            add(ObviLixColorItem(R.string.watercolor_red, ColorAsset(0xFFFECC66.toInt())))
            add(ObviLixColorItem(R.string.watercolor_grey_light_weak, ColorAsset(0xFFFFF763.toInt())))
            add(ObviLixColorItem(R.string.watercolor_grey_mid, ColorAsset(0xFFCBFF65.toInt())))
            add(ObviLixColorItem(R.string.watercolor_grey_dark, ColorAsset(0xFF9CEF96.toInt())))
            add(ObviLixColorItem(R.string.watercolor_grey_dark_weak, ColorAsset(0xFF54FFEA.toInt())))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    /**
     * Null means no default has been chosen yet. Int::class.javaObjectType is the boxed Integer
     * class, which the nullable type needs.
     */
    private var defaultTextColorValue: Int? by SettingsProperty(
        null as Int?,
        Int::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    /**
     * Stays null until setDefaultLayoutId is called or getDefaultLayoutId stores the first layout
     * id.
     */
    private var defaultLayoutIdValue: String? by SettingsProperty(
        null as String?,
        String::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    /**
     * The spread copies the vararg array into a List, which setAll then loads into the existing
     * obviLixList.
     */
    fun setTextDesigns(vararg obviLixList: ObviLixItem) {
        this.obviLixList.setAll(listOf(*obviLixList))
    }

    fun setObviLixList(obviLixList: List<ObviLixItem>) {
        this.obviLixList.setAll(obviLixList)
    }

    /**
     * Same pattern as setTextDesigns, applied to the private color list.
     */
    fun setTextColors(vararg textColorList: ColorItem) {
        colorListValue.setAll(listOf(*textColorList))
    }

    fun setTextColorList(textColorList: ArrayList<ColorItem>) {
        colorListValue.setAll(textColorList)
    }

    /**
     * Returns the backing list itself, not a copy, so changes made through it change the settings
     * directly.
     */
    fun getTextColorList(): ArrayList<ColorItem> {
        return colorListValue
    }

    /**
     * Returns this so calls can be chained. A stored color is returned by getDefaultTextColor even
     * when the color list is empty.
     */
    fun setDefaultTextColor(defaultColor: Int): UiConfigObviLix {
        defaultTextColorValue = defaultColor
        return this
    }

    /**
     * Example: with the default colors and nothing set, the first call returns -1 and stores it.
     * Later calls return -1 without reading the list, even after setTextColors has replaced it.
     */
    fun getDefaultTextColor(): Int {
        return defaultTextColorValue ?: run {
            // A size can't be negative, so this check only catches an empty list with no stored
            // color.
            if (colorListValue.size <= 0) {
                throw RuntimeException(
                    "The UiConfigObviLix.textColorList is empty, " +
                            "please provide at minimum one item or set UiConfigObviLix.setDefaultTextColor(int color)"
                )
            }
            // the first entry that is not the color pipette becomes the default
            colorListValue.firstOrNull { it !is ColorPipetteItem }!!.colorAsset.color.also { defaultTextColorValue = it }
        }
    }

    fun getDefaultLayoutId(): String {
        // This caches the same way as getDefaultTextColor. The first entry's layoutId is stored on
        // first read and kept even if obviLixList is later replaced.
        return defaultLayoutIdValue ?: run {
            if (obviLixList.size <= 0) {
                throw RuntimeException(
                    "The UiConfigObviLix.obviLixList is empty, " +
                            "please provide at minimum one item or set UiConfigObviLix.setDefaultLayoutId((String id)"
                )
            }
            obviLixList[0].id.also { defaultLayoutIdValue = it }
        }
    }

    /**
     * Passing null clears the stored id, so the next getDefaultLayoutId reads the first entry of
     * the list as it is then.
     */
    fun setDefaultLayoutId(layoutId: String?): UiConfigObviLix {
        defaultLayoutIdValue = layoutId
        return this
    }

    /**
     * super.updateLocks runs first. Repeated calls are harmless, because once the entry is gone
     * removeAll finds nothing to remove.
     */
    override fun updateLocks() {
        super.updateLocks()
        if (getProduct() != ProductType.VESDK) {
            // the option with id 8 is only offered in the VESDK
            optionList.removeAll { it.id == 8 }
        }
    }

    /**
     * Reports no changes whatever the lists or defaults hold.
     */
    override fun hasChanges(): Boolean = false

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super<ImglySettings>.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigObviLix> = object : Parcelable.Creator<UiConfigObviLix> {
            override fun createFromParcel(source: Parcel): UiConfigObviLix? = UiConfigObviLix(source)
            // Returns an array of the requested size filled with nulls.
            override fun newArray(size: Int): Array<UiConfigObviLix?> = arrayOfNulls(size)
        }
    }
}
