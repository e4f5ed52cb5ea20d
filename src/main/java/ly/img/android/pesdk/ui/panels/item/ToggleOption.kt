/*
 * Option item that carries an enabled flag and a layout resource set at construction, with the
 * toggle option layout as the default. Constructors that take a drawable id wrap it in an
 * ImageSource and delegate, and the one without a name passes an empty string. On bind, each child
 * view is made unfocusable and takes the item's enabled state, so the flag must be set before
 * binding for it to show. After the superclass state, the flag is parceled as 1 or 0, followed by
 * the layout int.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.annotation.DrawableRes
import ly.img.android.pesdk.backend.decoder.ImageSource
import app.resources.ResourceIds
import app.view.ViewUtils

open class ToggleOption : OptionItem {

  private var enabled: Boolean = true

  private val layoutRes: Int

  override fun onBind(item: View) {
    super.onBind(item)
    with(ViewUtils) {
      item.forEachChild {
        it.isFocusable = false
        it.isEnabled = isEnabled()
      }
    }
  }

  @JvmOverloads
  constructor(id: Int, name: String, imageSource: ImageSource,
              enabled: Boolean = true, layoutRes: Int = ResourceIds.Layout.toggleOption) : super(id, name,
    imageSource) {
    this.enabled = enabled
    this.layoutRes = layoutRes
  }

  @JvmOverloads
  constructor(id: Int, name: Int, imageSource: ImageSource, enabled: Boolean = true,
              layoutRes: Int = ResourceIds.Layout.toggleOption) : super(id, name,
    imageSource) {
    this.enabled = enabled
    this.layoutRes = layoutRes
  }

  @JvmOverloads
  constructor(id: Int, name: String, @DrawableRes drawable: Int,
              enabled: Boolean = true,
              layoutRes: Int = ResourceIds.Layout.toggleOption) : this(id, name, ImageSource.create(drawable), enabled,
    layoutRes)

  @JvmOverloads
  constructor(id: Int, name: Int, @DrawableRes drawable: Int,
              enabled: Boolean = true,
              layoutRes: Int = ResourceIds.Layout.toggleOption) : this(id, name, ImageSource.create(drawable), enabled,
    layoutRes)

  @JvmOverloads
  constructor(id: Int, @DrawableRes drawable: Int,
              enabled: Boolean = true,
              layoutRes: Int = ResourceIds.Layout.toggleOption) : this(id, "", ImageSource.create(drawable), enabled,
    layoutRes)

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeInt(if (enabled) 1 else 0)
    dest.writeInt(layoutRes)
  }

  override fun describeContents() = 0

  protected constructor(parcel: Parcel) : super(parcel) {
    // Reads the two ints in the order writeToParcel wrote them, and any value other than 1 means
    // disabled.
    enabled = parcel.readInt() == 1
    layoutRes = parcel.readInt()
  }

  /**
   * The item is never selectable, whatever the enabled flag says.
   */
  override fun isSelectable() = false

  companion object {

    @JvmField
    val CREATOR = object : Parcelable.Creator<ToggleOption> {
      override fun createFromParcel(parcel: Parcel) = ToggleOption(parcel)

      override fun newArray(size: Int) = arrayOfNulls<ToggleOption>(size)
    }
  }

  fun isEnabled() = enabled

  /**
   * Subclasses may override this. setEnabledState assigns the same field directly and cannot be
   * overridden.
   */
  open fun setEnabled(enabled: Boolean) {
    this.enabled = enabled
  }

  override fun getLayout() = layoutRes

  fun setEnabledState(enabled: Boolean) {
    this.enabled = enabled
  }
}
