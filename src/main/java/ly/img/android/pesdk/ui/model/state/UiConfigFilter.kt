/*
 * Keeps the filter tool's list in a settings property. Its default comes from
 * FilterAssetLists.categorizedFilters(), which is called once for each new instance.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.assets.filter.basic.FilterAssetLists
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList

/**
 * The filter list of the filter tool: the filters in their category folders.
 */
open class UiConfigFilter @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    var filterList: DataSourceIdItemList<AbstractIdItem> by SettingsProperty(
        FilterAssetLists.categorizedFilters(),
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    /**
     * A second way to read filterList; it goes through the same delegate getter.
     */
    fun getDataSource(): DataSourceIdItemList<AbstractIdItem> = filterList

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigFilter> = object : Parcelable.Creator<UiConfigFilter> {
            override fun createFromParcel(source: Parcel): UiConfigFilter = UiConfigFilter(source)
            override fun newArray(size: Int): Array<UiConfigFilter?> = arrayOfNulls(size)
        }
    }
}
