/*
 * A selectable option item that carries a value range from minValue to maxValue, which falls back
 * to -1 to 1 when a constructor leaves a bound out. The constructors differ only in whether the
 * name is a resource id or a string and in how many bounds they take. The layout is always the
 * adjust layout. Parceling appends both bounds after the superclass data, and the Parcel
 * constructor reads them back in that same order.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.decoder.ImageSource

import app.resources.ResourceIds

open class AdjustOption : OptionItem {

  var minValue: Float

  var maxValue: Float

  override fun getLayout(): Int =
    ResourceIds.Layout.ADJUST_OPTION

  override fun isSelectable(): Boolean =
    true

  constructor(id: Int, name: Int, iconSource: ImageSource?) : super(id, name, iconSource) {
    minValue = DEFAULT_MIN
    maxValue = DEFAULT_MAX
  }

  /**
   * Only the lower bound is given here, so the upper bound stays DEFAULT_MAX.
   */
  constructor(id: Int, name: Int, iconSource: ImageSource?, min: Float) : super(id, name, iconSource) {
    minValue = min
    maxValue = DEFAULT_MAX
  }

  constructor(id: Int, name: Int, iconSource: ImageSource?, min: Float, max: Float) : super(id, name, iconSource) {
    minValue = min
    maxValue = max
  }

  constructor(id: Int, name: String?, iconSource: ImageSource?) : super(id, name, iconSource) {
    minValue = DEFAULT_MIN
    maxValue = DEFAULT_MAX
  }

  constructor(id: Int, name: String?, iconSource: ImageSource?, min: Float) : super(id, name, iconSource) {
    minValue = min
    maxValue = DEFAULT_MAX
  }

  constructor(id: Int, name: String?, iconSource: ImageSource?, min: Float, max: Float) : super(id, name, iconSource) {
    minValue = min
    maxValue = max
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, i: Int) {
    super.writeToParcel(parcel, i)
    parcel.writeFloat(minValue)
    parcel.writeFloat(maxValue)
  }

  /**
   * Must read min and then max after super(parcel), matching the order in writeToParcel.
   */
  constructor(parcel: Parcel) : super(parcel) {
    minValue = parcel.readFloat()
    maxValue = parcel.readFloat()
  }

  companion object {
    const val DEFAULT_MIN = -1f
    const val DEFAULT_MAX = 1f
    @JvmField
    val CREATOR: Parcelable.Creator<AdjustOption> = object : Parcelable.Creator<AdjustOption> {
      override fun createFromParcel(parcel: Parcel): AdjustOption {
        return AdjustOption(parcel)
      }

      override fun newArray(i: Int): Array<AdjustOption?> {
        return arrayOfNulls(i)
      }
    }
  }
}
