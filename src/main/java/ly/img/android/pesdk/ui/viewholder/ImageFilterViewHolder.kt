/*
 * Shows a filter choice in a list row with its name, a live preview and, for color-mapped filters,
 * the intensity as a percentage. bindData sets the preview filter when the asset is found and
 * records in showValue whether the asset is FilterAsset.ColorMapped. setSelectedState then shows
 * the value text only for a selected row with that flag. onValueChanged is marked for the main
 * thread and tied to the FilterSettings.INTENSITY source, and it rewrites the value text.
 */
package ly.img.android.pesdk.ui.viewholder

import android.view.View
import android.widget.TextView

import androidx.annotation.Keep

import androidx.annotation.MainThread

import app.sdkcore.SdkContext

import events.SourceAnnotation

import filter.FilterStrings

import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.panels.FilterPreviewView
import ly.img.android.pesdk.ui.panels.item.FilterItem

@Keep
open class ImageFilterViewHolder @Keep constructor(v: View) : ItemAdapter.ItemViewHolder<FilterItem, Void>(
    v
), View.OnClickListener {
    /**
     * Read by setSelectedState, so it reflects the item from the latest bindData call.
     */
    private var showValue = false

    /**
     * The clickable holder that shows the selection state
     */
    val contentHolder: View = v.findViewById(FilterStrings.Ids.contentHolder)

    /**
     * The TextView to set the label name
     */
    val labelTextView: TextView? = v.findViewById(FilterStrings.Ids.label)

    /**
     * TextView to display the filter intensity value
     */
    val valueTextView: TextView? = v.findViewById(FilterStrings.Ids.value)

    /**
     * [FilterPreviewView] to preview the filter of the [FilterItem].
     */
    val filterPreviewView: FilterPreviewView? = v.findViewById(
        FilterStrings.Ids.filterPreview
    )

    private val assetConfig: AssetConfig
    override fun onClick(v: View) {
        dispatchSelection()
        dispatchOnItemClick()
    }

    @SourceAnnotation("FilterSettings.INTENSITY")
    @MainThread
    open fun onValueChanged(filterSettings: FilterSettings) {
        // An intensity of 0.756 becomes 75.6 and rounds to 76 before formatting.
        if (valueTextView != null) {
            val strFmt = SdkContext.getResources(
            ).getString(
                    FilterStrings.Texts.intensityValue,
                    Math.round(filterSettings.getIntensity() * 100)
                )
            valueTextView.text = strFmt
        }
    }

    override fun setSelectedState(selected: Boolean) {
        // INVISIBLE keeps the value text's space, so toggling selection does not shift the row
        // layout.
        valueTextView?.visibility = if (showValue && selected) View.VISIBLE else View.INVISIBLE
        contentHolder.isSelected = selected
    }

    override fun bindData(data: FilterItem) {
        labelTextView?.text = data.getName()
        val filterIdentifier: FilterAsset? = data.getAsset(
            assetConfig.getAssetMap(
                FilterAsset::class.java
            )
        )
        // When no asset is found, the preview keeps whatever filter it was last given.
        if (filterIdentifier != null) {
            filterPreviewView?.setFilter(filterIdentifier)
            filterPreviewView?.refreshPreview()
        }
        // A missing asset, or an asset of any other type, gives false.
        showValue = data.getAsset(
            assetConfig.getAssetMap(
                FilterAsset::class.java
            )
        ) is FilterAsset.ColorMapped
    }

    init {
        assetConfig = stateHandler.getStateModel(
            AssetConfig::class.java
        )
        contentHolder.setOnClickListener(this)
    }
}
