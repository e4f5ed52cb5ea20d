/*
 * A toggle entry built from an icon drawable and an initial enabled state. The constructor applies
 * that state again through setEnabled after the parent is built, and parceling is left entirely to
 * the toggle parent.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes

open class HistoryOption : ToggleOption {

  constructor(id: Int, @DrawableRes drawable: Int, enabled: Boolean) : super(id, drawable, enabled) {
    setEnabled(enabled)
  }

  constructor(parcel: Parcel) : super(parcel)

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<HistoryOption> = object : Parcelable.Creator<HistoryOption> {
      override fun createFromParcel(source: Parcel) = HistoryOption(source)
      override fun newArray(size: Int) = arrayOfNulls<HistoryOption>(size)
    }
  }
}
