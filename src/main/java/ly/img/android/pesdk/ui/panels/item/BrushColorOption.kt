/*
 * A brush option that shows a color swatch instead of a stored icon, and that can never be
 * selected. Its thumbnail is rendered on each request by colorFillSource, built from a tint
 * drawable and a base drawable, using the current color, so hasStaticThumbnail reports false.
 * Parceling adds the color as an int after the superclass data.
 */
package ly.img.android.pesdk.ui.panels.item

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.CheckResult

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.ColorFillSource

import app.resources.ResourceIds

import brush.BrushStrings

class BrushColorOption : BrushOption {

  private val colorFillSource = ColorFillSource(
    ImageSource.create(ResourceIds.Drawable2.COLOR_FILL_TINT),
    ImageSource.create(ResourceIds.Drawable2.COLOR_FILL_BASE)
  )

  /**
   * The color as an int. It can be changed after construction, and each thumbnail render reads the
   * value current at that moment.
   */
  var color: Int = 0

  override fun isSelectable(): Boolean =
    false

  constructor(id: Int, color: Int) : super(id, BrushStrings.Titles.COLOR) {
    this.color = color
  }

  @CheckResult
  override fun getThumbnailBitmap(): Bitmap {
    return getThumbnailBitmap(1)
  }

  @CheckResult
  override fun getThumbnailBitmap(maxWidth: Int): Bitmap {

    return colorFillSource.render(color)
  }

  override fun hasStaticThumbnail(): Boolean {
    return false
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeInt(color)
  }

  /**
   * Reads the color after super(parcel), matching the order in writeToParcel.
   */
  constructor(parcel: Parcel) : super(parcel) {
    color = parcel.readInt()
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BrushColorOption> = object : Parcelable.Creator<BrushColorOption> {
      override fun createFromParcel(parcel: Parcel): BrushColorOption {
        return BrushColorOption(parcel)
      }

      override fun newArray(i: Int): Array<BrushColorOption?> {
        return arrayOfNulls(i)
      }
    }
  }
}
