/*
 * Shows a crop mask choice in a list row with a label, a mask view and a selected state on the
 * content holder. bindData sets the label only for CropMaskItem instances and makes the mask view
 * visible. createAsyncData renders a 64 dp thumbnail bitmap from the item. The asset map used for
 * labels is fetched once in init and reused on every bind, and a click dispatches the selection
 * and then the item click.
 */
package ly.img.android.pesdk.ui.viewholder

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView

import androidx.annotation.Keep

import crop.CropResources

import kotlin.math.roundToInt

import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.linker.ConfigMap
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.panels.item.CropAspectItem
import ly.img.android.pesdk.ui.panels.item.CropMaskItem
import ly.img.android.pesdk.ui.view.CropMaskView

@Keep
open class CropMaskViewHolder @Keep constructor(v: View) : ItemAdapter.ItemViewHolder<CropAspectItem, Bitmap>(
    v
), View.OnClickListener {
    private var currentItemData: CropAspectItem? = null

    /**
     * The clickable holder that shows the selection state
     */
    val contentHolder: View = v.findViewById<View>(
        CropResources.Ids.contentHolder
    ).also {
        // The layout must contain this id, since the view is stored as non-null and gets the click
        // listener during construction.
        it.setOnClickListener(this)
    }

    /**
     * The TextView to set the label name
     */
    private val textView: TextView? = v.findViewById(
        CropResources.Ids.label
    )

    /**
     * The CropMaskView that shows the mask
     */
    private val maskImage: CropMaskView? = v.findViewById(
        CropResources.Ids.image
    )

    private val assetConfig: AssetConfig
    private val cropAspectAssets: ConfigMap<CropAspectAsset>
    override fun onClick(v: View) {
        dispatchSelection()
        dispatchOnItemClick()
    }

    override fun bindData(rawItem: CropAspectItem) {
        currentItemData = rawItem
        // Items that are not a CropMaskItem give a null label, which leaves the TextView empty.
        val mask: CropMaskItem? = rawItem as? CropMaskItem
        textView?.text = mask?.getLabel(cropAspectAssets)
        maskImage?.visibility = View.VISIBLE
    }

    override fun createAsyncData(item: CropAspectItem?): Bitmap? {
        // A null item yields no bitmap; with uiDensity 3 the size passed is 192.
        return item?.getThumbnailBitmap((64 * uiDensity).roundToInt())
    }

    override fun setSelectedState(selected: Boolean) {
        contentHolder.isSelected = selected
    }

    init {
        assetConfig = stateHandler.getStateModel(
            AssetConfig::class.java
        )
        cropAspectAssets = assetConfig.getAssetMap(
            CropAspectAsset::class.java
        )
    }
}
