package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import android.view.View

import androidx.annotation.AnyRes

import kotlin.jvm.JvmOverloads

import ly.img.android.pesdk.backend.decoder.ImageSource

import app.resources.ResourceIds

open class ActivatableOption : ToggleOption {

  /**
   * The activation of the item: if the item have a activation overlay
   */
  var activated: Boolean = false

  /**
   * Create the [ActivatableOption]. By default it uses the [ResourceIds.Layout.DEFAULT_OPTION] layout
   * and is not activated.
   *
   * @param id        of the item
   * @param name      of the item
   * @param drawable  to the icon of the item
   * @param activated if the item have a activation overlay
   * @param layoutRes layout of the item
   */
  @JvmOverloads
  constructor(id: Int, name: Int, @AnyRes drawable: Int, activated: Boolean = false, layoutRes: Int = ResourceIds.Layout.DEFAULT_OPTION) : super(id, name, ImageSource.create(drawable), true, layoutRes) {
    // Whether the bound view gets the activated overlay state.
    this.activated = activated
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    // Stored as 1 or 0 after the parent's fields, and read back in the same order by the parcel
    // constructor.
    dest.writeInt(if (activated) 1 else 0)
  }

  constructor(parcel: Parcel) : super(parcel) {
    activated = parcel.readInt() == 1
  }

  override fun onBind(item: View) {
    super.onBind(item)
    // Applied on every bind, so a recycled view never keeps another item's activated state.
    item.isActivated = activated
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ActivatableOption> = object : Parcelable.Creator<ActivatableOption> {
      override fun createFromParcel(source: Parcel): ActivatableOption {
        return ActivatableOption(source)
      }

      override fun newArray(size: Int): Array<ActivatableOption?> {
        return arrayOfNulls(size)
      }
    }
  }
}
