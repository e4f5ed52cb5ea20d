/*
 * Shows a crop aspect choice in a list row, either as a static icon or as a drawn aspect ratio,
 * and lets toggle items cycle through variants. bindData resolves a ToggleAspectItem to its
 * current variant before it picks the label and which view to show. A click on a row that is
 * already selected advances a toggle item and dispatches an invalidate before the selection and
 * item click, so the first click only selects. createAsyncData renders a 64 dp bitmap only for
 * items without a static thumbnail, and the two-argument bindData puts it in the icon view.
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
import ly.img.android.pesdk.ui.panels.item.ToggleAspectItem
import ly.img.android.pesdk.ui.view.CropAspectView
import ly.img.android.pesdk.ui.widgets.ImageSourceView

@Keep
open class CropViewHolder @Keep constructor(v: View) : ItemAdapter.ItemViewHolder<CropAspectItem, Bitmap>(
    v
), View.OnClickListener {
    /**
     * Remembers the item bound last so onClick can advance it.
     */
    private var currentItemData: CropAspectItem? = null

    /**
     * The clickable holder that shows the selection state
     */
    val contentHolder: View = v.findViewById<View>(
        CropResources.Ids.contentHolder
    ).also {
        it.setOnClickListener(this)
    }

    /**
     * The TextView to set the label name
     */
    private val textView: TextView? = v.findViewById(
        CropResources.Ids.label
    )

    /**
     * The ImageSourceView to show the icon
     */
    private val iconView: ImageSourceView? = v.findViewById(
        CropResources.Ids.icon
    )

    /**
     * The CropAspectView to show the aspect ratio
     */
    private val aspectImage: CropAspectView? = v.findViewById(
        CropResources.Ids.image
    )

    private val assetConfig: AssetConfig
    private val cropAspectAssets: ConfigMap<CropAspectAsset>
    override fun onClick(v: View) {
        if (contentHolder.isSelected) {
            // Copied into a local so the type check can smart-cast, because the property itself is
            // a var.
            val currentItemData = currentItemData
            if (currentItemData is ToggleAspectItem) {
                currentItemData.next()
                dispatchInvalidate()
            }
        }
        dispatchSelection()
        dispatchOnItemClick()
    }

    override fun createAsyncData(item: CropAspectItem): Bitmap? {
        // The static-thumbnail check runs on the item as passed, not on a toggle item's current
        // variant.
        return if (!item.hasStaticThumbnail()) {
            item.getThumbnailBitmap((64 * uiDensity).roundToInt())
        } else {
            null
        }
    }

    override fun bindData(rawItem: CropAspectItem) {
        currentItemData = rawItem
        var cropAspectItem: CropAspectItem = rawItem
        if (cropAspectItem is ToggleAspectItem) {
            val toggleAspectItem = cropAspectItem as ToggleAspectItem
            cropAspectItem = toggleAspectItem.currentItem
        }
        textView?.text = cropAspectItem.getLabel(cropAspectAssets)
        if (cropAspectItem.hasStaticThumbnail()) {
            // Hidden views are set to INVISIBLE, which keeps their space in the layout.
            iconView?.visibility = View.VISIBLE
            iconView?.setImageSource(cropAspectItem.thumbnailSource)
            aspectImage?.visibility = View.INVISIBLE
        } else {
            iconView?.visibility = View.INVISIBLE
            if (aspectImage != null) {
                // An item without a matching asset is treated as FREE, which hides the aspect
                // view.
                val cropAspectAsset: CropAspectAsset = cropAspectItem.getAsset(cropAspectAssets)
                    ?: CropAspectAsset.FREE
                if (cropAspectAsset.isFree()) {
                    aspectImage.visibility = View.INVISIBLE
                } else {
                    aspectImage.setAspect(cropAspectAsset.getRatio().toFloat())
                    aspectImage.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun bindData(item: CropAspectItem, bitmap: Bitmap) {
        iconView?.setImageBitmap(bitmap)
    }

    override fun setSelectedState(selected: Boolean) {
        contentHolder.isSelected = selected
    }

    /**
     * The asset map is fetched once here and reused by every label and asset lookup in bindData.
     */
    init {
        assetConfig = stateHandler.getStateModel(
            AssetConfig::class.java
        )
        cropAspectAssets = assetConfig.getAssetMap(
            CropAspectAsset::class.java
        )
    }
}
