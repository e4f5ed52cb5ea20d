/*
 * A list entry for brush settings that draws with its own row layout and always reports a static
 * thumbnail. Construction and parceling all go through the parent item, so an instance read back
 * from a parcel carries only the fields the parent writes; this class adds no state of its own.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import uicore.R

open class BrushOption : OptionItem {
  constructor(id: Int) : super(id)
  constructor(id: Int, name: Int) : super(id, name)

  constructor(id: Int, name: Int, thumbnailSource: ImageSource?) : super(
      id, name, thumbnailSource
  )

  constructor(id: Int, name: String?) : super(id, name)

  constructor(id: Int, name: String?, thumbnailSource: ImageSource?) : super(
      id, name, thumbnailSource
  )

  constructor(parcel: Parcel) : super(parcel)

  override fun getLayout(): Int =
    R.layout.imgly_list_item_brush_option

  override fun hasStaticThumbnail(): Boolean {
    return true
  }

  /**
   * Reports selectable for every id except 6.
   */
  override fun isSelectable(): Boolean =
    id != 6

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(
      dest: Parcel,
      flags: Int
  ) {
    super.writeToParcel(dest, flags)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BrushOption>? = object : Parcelable.Creator<BrushOption> {
      override fun createFromParcel(source: Parcel) = BrushOption(source)
      override fun newArray(size: Int) = arrayOfNulls<BrushOption>(size)
    }
  }
}
