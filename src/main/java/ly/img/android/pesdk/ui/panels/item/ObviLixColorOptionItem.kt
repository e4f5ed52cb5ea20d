/*
 * A color option whose thumbnail is painted on demand from a stored color rather than loaded from
 * a fixed image. Its name always comes from a shared string resource. The color is parceled after
 * the parent's fields, and each thumbnail request calls a fill source, built from a base and an
 * overlay image, with the current color.
 */
package ly.img.android.pesdk.ui.panels.item

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.WorkerThread
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.ColorFillSource
import obvilix.ObviLixStrings

class ObviLixColorOptionItem : OptionItem {

  var color : Int

  constructor(id: Int, color: Int) : super(id, ObviLixStrings.Names.COLOR_OPTION) {
    this.color = color
  }

  private val colorFillSource = ColorFillSource(
      ImageSource.create(ObviLixStrings.FillSources.FILL_BASE),
      ImageSource.create(ObviLixStrings.FillSources.FILL_OVERLAY)
  )

  override fun isSelectable(): Boolean =
    false

  /**
   * False tells callers the thumbnail depends on the color and has to be requested rather than
   * reused.
   */
  override fun hasStaticThumbnail(): Boolean {
    return false
  }

  @WorkerThread
  override fun getThumbnailBitmap(): Bitmap {
    return getThumbnailBitmap(1)
  }

  override fun writeToParcel(
      dest: Parcel,
      flags: Int
  ) {
    super.writeToParcel(dest, flags)
    dest.writeInt(color)
  }

  @WorkerThread
  override fun getThumbnailBitmap(maxWidth: Int): Bitmap {
    val thumbnailBitmap = colorFillSource.render(color)
    return thumbnailBitmap
  }

  constructor(parcel: Parcel) : super(parcel) {
    color = parcel.readInt()
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ObviLixColorOptionItem> = object : Parcelable.Creator<ObviLixColorOptionItem> {
      override fun createFromParcel(source: Parcel) = ObviLixColorOptionItem(source)
      override fun newArray(size: Int) = arrayOfNulls<ObviLixColorOptionItem>(size)
    }
  }
}
