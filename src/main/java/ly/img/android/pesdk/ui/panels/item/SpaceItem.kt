/*
 * A blank entry of fixed size for option lists, sized in dp and converted to pixels with the
 * display density taken when the item is created. Its companion lays rows of items out into one
 * flat list, pads short rows with spacers and separates rows with fill spacers. Equality is by
 * identity, so two spacers of the same size are still distinct list entries.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.viewholder.SpaceFillViewHolder
import ly.img.android.pesdk.utils.DataSourceArrayList
import app.sdkcore.SdkContext
import uicore.R
import kotlin.math.max
import kotlin.math.roundToInt

@Suppress("TooManyFunctions")
open class SpaceItem : OptionItem {

  var sizeInDp: Int
  private val density: Float

  /**
   * Density is read from the SDK resources here and again after unparceling; it is never parceled,
   * so it reflects the current display.
   */
  constructor(sizeInDp: Int = defaultSize) : super(-1) {
    this.sizeInDp = sizeInDp
    density = SdkContext.getResources().getDisplayMetrics().density
  }

  override fun hashCode(): Int {
    return sizeInDp * 31 + density.hashCode()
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

  override fun writeToParcel(
    dest: Parcel,
    flags: Int
  ) {
    super.writeToParcel(dest, flags)
    dest.writeInt(sizeInDp)
  }

  constructor(parcel: Parcel) : super(parcel) {
    sizeInDp = parcel.readInt()
    density = SdkContext.getResources().getDisplayMetrics().density
  }

  open val pixelSize: Int
    get() = (sizeInDp * density).roundToInt()

  companion object {
    @JvmField
    var defaultSize = 48

    @JvmField
    val CREATOR: Parcelable.Creator<SpaceItem> = object : Parcelable.Creator<SpaceItem> {
        override fun createFromParcel(source: Parcel) = SpaceItem(source)
        override fun newArray(size: Int) = arrayOfNulls<SpaceItem>(size)
    }

    // Fills the list row by row, padding shorter rows so they line up; the middle row is padded on both sides.
    @Suppress("UNCHECKED_CAST")
    fun <T : AbstractItem> addItemsWithSpacing(
      spacing: Int = defaultSize,
      list: DataSourceArrayList<T>,
      groups: List<List<T?>>
    ) {
      val rows = groups.size
      var maxSize = 0
      for (row in groups) {
        maxSize = max(maxSize, row.size)
      }

      // Index of the middle row: for 3 rows base is 1.0, and for 4 rows it is 1.5. No index equals
      // 1.5, so an even row count has no centered row.
      val base = (rows - 1) / 2f

      list.clear()

      for ((index, row) in groups.withIndex()) {
        // Width this row lacks: with maxSize 4, a 2-item row and spacing 48, this gives 96. Rows
        // after the middle pad only before their items, and rows before it pad only after them.
        // The middle row halves the amount, giving 48 on each side.
        var besideSize = (maxSize - row.size) * spacing
        if (besideSize >= 1) {
          when {
            index.toFloat() == base -> {
              besideSize /= 2
              list.add(SpaceItem(besideSize) as T)
            }
            index > base -> if (besideSize >= 1) {
              list.add(SpaceItem(besideSize) as T)
            }
          }
        }

        row.forEach {
          if (it == null) {
            list.add(SpaceItem(spacing) as T)
          } else {
            list.add(it)
          }
        }
        if (besideSize >= 1) {
          when {
            index.toFloat() == base -> {
              list.add(SpaceItem(besideSize) as T)
            }
            index < base -> if (besideSize >= 1) {
              list.add(SpaceItem(besideSize) as T)
            }
          }
        }
        if (index < rows - 1) {
          list.add(SpaceFillItem(1) as T)
        }
      }
    }
  }
}
