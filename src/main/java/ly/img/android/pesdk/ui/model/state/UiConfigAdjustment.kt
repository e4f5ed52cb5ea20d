/*
 * Holds two settings lists for the adjustment tool: the adjustment options, each tying a mode id
 * to a label string and an icon, and the undo and redo quick options. Both are SettingsProperty
 * delegates whose default lists are built when an instance is created. getOptionById searches the
 * first of them.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel
import ly.img.android.pesdk.ui.panels.item.AdjustOption
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import uicore.R

/**
 * The options of the adjustment tool; their ids are the AdjustmentToolPanel modes.
 */
open class UiConfigAdjustment @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * The order of the adds is the order of the list, with reset first. Each option's id is one of
     * AdjustmentToolPanel's MODE constants, which is what getOptionById matches against.
     */
    var optionList: DataSourceArrayList<AdjustOption> by SettingsProperty(
        DataSourceArrayList<AdjustOption>().apply {
            add(AdjustOption(AdjustmentToolPanel.MODE_RESET, R.string.adjustment_reset, ImageSource.create(R.drawable.icon_option_reset)))
            add(AdjustOption(AdjustmentToolPanel.MODE_BRIGHTNESS, R.string.adjustment_brightness, ImageSource.create(R.drawable.icon_option_brightness)))
            add(AdjustOption(AdjustmentToolPanel.MODE_CONTRAST, R.string.adjustment_contrast, ImageSource.create(R.drawable.icon_option_contrast)))
            add(AdjustOption(AdjustmentToolPanel.MODE_SATURATION, R.string.adjustment_saturation, ImageSource.create(R.drawable.icon_option_saturation)))
            add(AdjustOption(AdjustmentToolPanel.MODE_CLARITY, R.string.adjustment_clarity, ImageSource.create(R.drawable.icon_option_clarity)))
            add(AdjustOption(AdjustmentToolPanel.MODE_SHADOW, R.string.adjustment_shadows, ImageSource.create(R.drawable.icon_option_shadows)))
            add(AdjustOption(AdjustmentToolPanel.MODE_HIGHLIGHT, R.string.adjustment_highlights, ImageSource.create(R.drawable.icon_option_highlights)))
            add(AdjustOption(AdjustmentToolPanel.MODE_EXPOSURE, R.string.adjustment_exposure, ImageSource.create(R.drawable.icon_option_exposure)))
            add(AdjustOption(AdjustmentToolPanel.MODE_GAMMA, R.string.adjustment_gamma, ImageSource.create(R.drawable.icon_option_gamma)))
            add(AdjustOption(AdjustmentToolPanel.MODE_BLACKS, R.string.adjustment_blacks, ImageSource.create(R.drawable.icon_option_blacks)))
            add(AdjustOption(AdjustmentToolPanel.MODE_WHITES, R.string.adjustment_whites, ImageSource.create(R.drawable.icon_option_whites)))
            add(AdjustOption(AdjustmentToolPanel.MODE_TEMPERATURE, R.string.adjustment_temperature, ImageSource.create(R.drawable.icon_option_temperature)))
            add(AdjustOption(AdjustmentToolPanel.MODE_SHARPNESS, R.string.adjustment_sharpness, ImageSource.create(R.drawable.icon_option_sharpness)))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    /**
     * Undo (id 0) and redo (id 1), as the adjustment panel reads them.
     */
    var quickOptionList: DataSourceArrayList<OptionItem> by SettingsProperty(
        DataSourceArrayList<OptionItem>().apply {
            add(HistoryOption(0, R.drawable.icon_undo, false))
            add(HistoryOption(1, R.drawable.icon_redo, false))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    /**
     * Scans the list in order and returns the first option whose id matches, or null when none
     * does. For example, MODE_GAMMA returns the gamma option, while an id removed from the list
     * gives null. With duplicate ids only the earlier option is found.
     */
    fun getOptionById(id: Int): AdjustOption? = optionList.firstOrNull { it.id == id }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigAdjustment> = object : Parcelable.Creator<UiConfigAdjustment> {
            override fun createFromParcel(source: Parcel): UiConfigAdjustment = UiConfigAdjustment(source)
            // Returns an array of nulls of the requested size, as Parcelable.Creator expects.
            override fun newArray(size: Int): Array<UiConfigAdjustment?> = arrayOfNulls(size)
        }
    }
}
