/*
 * Holds the brush tool's UI settings as a parcelable object: the color palette, an optional
 * default color, hardness and size limits, the quick option row and the brush option list. Each
 * value lives in a SettingsProperty delegate with a built-in default. The list setters replace
 * contents through setAll and return this, so calls can be chained. getDefaultBrushColorValue ties
 * colorList to defaultBrushColor: it returns the explicit color if one is set, and otherwise takes
 * one from the palette and writes it back, so that lookup runs only until a color is stored.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import brush.BrushStrings
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.BrushColorOption
import ly.img.android.pesdk.ui.panels.item.BrushOption
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.utils.DataSourceArrayList
import app.resources.ResourceIds

/**
 * With no parcel the delegates start from their defaults; with a parcel, restoring the values is
 * left to ImglySettings.
 */
open class UiConfigBrush @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    companion object {
        /**
         * Static CREATOR for serialization
         */
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigBrush> {
            // Rebuilds an instance by passing the parcel to the constructor, so all reading
            // happens inside ImglySettings.
            override fun createFromParcel(`in`: Parcel): UiConfigBrush {
                return UiConfigBrush(`in`)
            }

            override fun newArray(size: Int): Array<UiConfigBrush?> {
                // Every slot starts as null and must be filled by the caller.
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A list of color items, displayed at the color panel of the brush.
     */
    fun getColorItems(): ArrayList<ColorItem> {
        // Returns the live delegated list itself, typed as ArrayList, so changes a caller makes
        // through it show up in colorList.
        return colorList
    }

    /** @see getColorItems */
    var colorList: DataSourceArrayList<ColorItem> by SettingsProperty(
        DataSourceArrayList<ColorItem>().also { defaultValue ->
            defaultValue.add(ColorPipetteItem(ResourceIds.Strings.color_pipette))
            // Order matters here: getDefaultBrushColorValue takes the first entry that is not a
            // ColorPipetteItem. With these defaults it skips the pipette at index 0 and uses this
            // entry's color.
            defaultValue.add(
                ColorItem(
                    ResourceIds.Strings.color_white,
                    ColorAsset(-1)
                )
            )
            defaultValue.add(
                ColorItem(
                    ResourceIds.Strings.color_gray,
                    ColorAsset(-8553091)
                )
            )
            defaultValue.add(
                ColorItem(
                    ResourceIds.Strings.color_black,
                    ColorAsset(-16777216)
                )
            )
            defaultValue.add(
                ColorItem(
                    ResourceIds.Strings.color_light_blue,
                    ColorAsset(-10040065)
                )
            )
            defaultValue.add(
                ColorItem(
                    ResourceIds.Strings.color_blue,
                    ColorAsset(-10057985)
                )
            )
            defaultValue.add(
                ColorItem(
                    ResourceIds.Strings.color_purple,
                    ColorAsset(-7969025)
                )
            )
            defaultValue.add(
                ColorItem(
                    ResourceIds.Strings.color_orchid,
                    ColorAsset(-4364317)
                )
            )
            defaultValue.add(
                ColorItem(
                    ResourceIds.Strings.color_pink,
                    ColorAsset(-39477)
                )
            )
            defaultValue.add(
                ColorItem(
                    ResourceIds.Strings.color_red,
                    ColorAsset(-1617840)
                )
            )
            defaultValue.add(
                ColorItem(
                    ResourceIds.Strings.color_orange,
                    ColorAsset(-882603)
                )
            )
            defaultValue.add(
                ColorItem(
                    ResourceIds.Strings.color_gold,
                    ColorAsset(-78746)
                )
            )
            defaultValue.add(
                ColorItem(
                    ResourceIds.Strings.color_yellow,
                    ColorAsset(-2205)
                )
            )
            defaultValue.add(
                ColorItem(
                    ResourceIds.Strings.color_lime,
                    ColorAsset(-3408027)
                )
            )
            defaultValue.add(
                ColorItem(
                    ResourceIds.Strings.color_green,
                    ColorAsset(-6492266)
                )
            )
            defaultValue.add(
                ColorItem(
                    ResourceIds.Strings.color_aqua,
                    ColorAsset(-11206678)
                )
            )
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Replaces the content of [colorList].
     */
    fun setBrushColors(brushColorList: List<ColorItem>): UiConfigBrush {
        // setAll keeps the same list instance, so a list handed out earlier by getColorItems shows
        // the new colors.
        colorList.setAll(brushColorList)

        return this
    }

    /** @see setBrushColors */
    fun setBrushColors(vararg brushColorList: ColorItem): UiConfigBrush {
        // Spreads the vararg array into a List so both overloads share one setAll path and both
        // return this.
        colorList.setAll(listOf(*brushColorList))

        return this
    }

    /**
     * Changes the default color, which is set as soon as the brush is started for the first time.
     */
    fun setDefaultBrushColor(defaultColor: Int): UiConfigBrush {
        // Writes through the delegate. From then on getDefaultBrushColorValue returns this value
        // and no longer takes one from colorList.
        defaultBrushColor = defaultColor

        return this
    }

    /**
     * The default color following brush strokes are drawn.
     *
     * @see setDefaultBrushColor
     */
    var defaultBrushColor: Int? by SettingsProperty<Int?>(
        null,
        Int::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * The default color following brush strokes are drawn.
     *
     * If [defaultBrushColor] is not set, the color of the first item in [colorList] that is not a
     * [ColorPipetteItem] is stored as default and returned, or -1 if there is none.
     * Throws if neither `defaultBrushColor` nor color items are provided.
     *
     * @see setDefaultBrushColor
     */
    @Suppress("unused")
    fun getDefaultBrushColorValue(): Int {
        // There are three outcomes. An explicit color is returned as it is. An empty palette
        // throws. Otherwise the method looks for the first color that is not a pipette.
        if (defaultBrushColor == null) {
            // A list size is never negative, so this only catches the empty case.
            if (colorList.size <= 0) {
                throw RuntimeException("The UiConfigBrush.colorList is empty, please provide at minimum one item or set UiConfigBrush.setDefaultBrushColor(String id)")
            }
            // The lookup stops at the first non-pipette item. If that item gives a null color,
            // later items are not tried and control falls through to the -1 return.
            val firstColor = colorList.firstOrNull { it !is ColorPipetteItem }?.colorAsset?.color
            if (firstColor != null) {
                // Storing the color sends the next call down the non-null branch. Later palette
                // edits then leave the default alone until setDefaultBrushColor is called again.
                defaultBrushColor = firstColor
                return firstColor
            }
            // Reached, for example, when the palette holds only a ColorPipetteItem. Nothing is
            // stored, so every call repeats the search.
            return -1
        }
        // The !! cannot fail here, because the null case returned above and the delegate is read a
        // second time.
        return defaultBrushColor!!
    }

    /**
     * The maximum hardness of the brush.
     */
    var maximumHardness: Float by SettingsProperty(
        1.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * The minimum hardness of the brush.
     */
    var minimumHardness: Float by SettingsProperty(
        0.01f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * The maximum size of the brush.
     */
    var maximumSize: Float by SettingsProperty(
        0.125f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * The minimum size of the brush.
     */
    var minimumSize: Float by SettingsProperty(
        0.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Options list which can be displayed in the *quick options row*.
     */
    val quickOptionList: DataSourceArrayList<OptionItem> by SettingsProperty(
        DataSourceArrayList<OptionItem>().also { defaultValue ->
            defaultValue.add(
                QuickOptionItem(
                    7,
                    BrushStrings.Strings.delete_brush,
                    ImageSource.create(ResourceIds.Drawable2.imgly_icon_delete)
                )
            )
            // List order: the delete option, a SpaceItem(48), then the bring-to-front toggle
            // between two SpaceFillItem(1) entries, then undo and redo.
            defaultValue.add(SpaceItem(48))
            defaultValue.add(SpaceFillItem(1))
            defaultValue.add(
                ToggleOption(
                    6,
                    BrushStrings.Strings.bring_to_front,
                    ImageSource.create(ResourceIds.Drawable2.imgly_icon_to_front)
                )
            )
            defaultValue.add(SpaceFillItem(1))
            // Undo has id 3 and comes before redo with id 2, so the ids do not follow list
            // position; match these options by id, not by index.
            defaultValue.add(HistoryOption(3, ResourceIds.Drawable2.imgly_icon_undo, false))
            defaultValue.add(HistoryOption(2, ResourceIds.Drawable2.imgly_icon_redo, false))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * A List of options for the different brush settings.
     */
    val optionList: DataSourceArrayList<BrushOption> by SettingsProperty(
        DataSourceArrayList<BrushOption>().also { defaultValue ->
            defaultValue.add(BrushColorOption(4, 0))
            // The option ids run 4, 1, 5 in list order, so code that picks a brush option must use
            // its id, not its position.
            defaultValue.add(
                BrushOption(
                    1,
                    BrushStrings.Strings.brush_size,
                    ImageSource.create(ResourceIds.Drawable2.imgly_icon_brush_size)
                )
            )
            defaultValue.add(
                BrushOption(
                    5,
                    BrushStrings.Strings.brush_hardness,
                    ImageSource.create(BrushStrings.Drawables.imgly_icon_brush_hardness)
                )
            )
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Revert is switched off, but unlike UiConfigAudio, hasChanges is not overridden here, so
     * change tracking is left to ImglySettings.
     */
    override fun isRevertible(): Boolean {
        return false
    }

    /**
     * Made public, but the copy comes from ImglySettings.clone, and the result is typed Any, so
     * callers must cast it to UiConfigBrush.
     */
    public override fun clone(): Any {
        return super.clone()
    }
}
