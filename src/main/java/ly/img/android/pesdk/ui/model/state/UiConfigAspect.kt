/*
 * Holds the transform tool's aspect list as a settings property whose default is built when an
 * instance is created. An entry is either a single CropAspectItem or a ToggleAspectItem that holds
 * two of them in one list slot.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.CropAspectItem
import ly.img.android.pesdk.ui.panels.item.ToggleAspectItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import uicore.R

/**
 * The aspect list of the transform tool. Each id names a CropAspectAsset of the asset library,
 * except the reset item.
 */
open class UiConfigAspect @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    var aspectList: DataSourceIdItemList<AbstractIdItem> by SettingsProperty(
        DataSourceIdItemList<AbstractIdItem>().apply {
            // The reset and free entries come first and get a label string and a null third
            // argument. The later entries are given by asset id alone.
            add(CropAspectItem(CropAspectAsset.CROP_RESET_ID, R.string.crop_reset, null))
            add(CropAspectItem(CropAspectAsset.CROP_FREE_ID, R.string.crop_free, null))
            add(CropAspectItem("imgly_crop_1_1"))
            add(ToggleAspectItem(CropAspectItem("imgly_crop_16_9"), CropAspectItem("imgly_crop_9_16")))
            add(ToggleAspectItem(CropAspectItem("imgly_crop_4_3"), CropAspectItem("imgly_crop_3_4")))
            add(ToggleAspectItem(CropAspectItem("imgly_crop_3_2"), CropAspectItem("imgly_crop_2_3")))
        },
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    companion object {
        // @JvmField makes CREATOR a static field so Android can find the Parcelable creator; it
        // rebuilds the settings through the Parcel constructor.
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigAspect> = object : Parcelable.Creator<UiConfigAspect> {
            override fun createFromParcel(source: Parcel): UiConfigAspect = UiConfigAspect(source)
            override fun newArray(size: Int): Array<UiConfigAspect?> = arrayOfNulls(size)
        }
    }
}
