/*
 * A spacer whose width is a share of a space measured elsewhere. The owner sets the total size and
 * the weight sum, and pixelSize returns this item's weighted part. Like SpaceItem, it uses
 * identity equality and the same spacer view holder and layout.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.viewholder.SpaceFillViewHolder
import uicore.R

class SpaceFillItem : SpaceItem {

  var weight = 1
  var weightSum = 1
    private set
  var size = 0
    private set

  constructor(weight: Int) : super(-1) {
    this.weight = weight
  }

  override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + weight
    result = 31 * result + weightSum
    result = 31 * result + size
    return result
  }

  override fun isSelectable(): Boolean =
    false

  override fun equals(other: Any?): Boolean {
    return this === other
  }

  override fun getViewHolderClass(): Class<out ItemAdapter.ItemViewHolder<*, *>> {
    return SpaceFillViewHolder::class.java
  }

  override fun getLayout(): Int =
    R.layout.imgly_list_item_space_fill

  fun setSizeAndWeightSum(
    size: Int,
    weightSum: Int
  ) {
    this.size = size
    this.weightSum = weightSum
  }

  fun reset() {
    weight = 1
    weightSum = 1
    size = 0
  }

  constructor(parcel: Parcel) : super(parcel)

  /**
   * Uses integer math, so the result rounds down: size 300, weight 1 and weightSum 3 give 100. A
   * weightSum of 0 would throw, so setSizeAndWeightSum must never receive zero.
   */
  override val pixelSize
    get() = size * weight / weightSum

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<SpaceFillItem> = object : Parcelable.Creator<SpaceFillItem> {
        override fun createFromParcel(source: Parcel) = SpaceFillItem(source)
        override fun newArray(size: Int) = arrayOfNulls<SpaceFillItem>(size)
    }
  }
}
