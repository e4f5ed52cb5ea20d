/*
 * An image sticker that also names a dialog fragment class to show for it. That class is the only
 * field added to the image sticker's state. It is written after the parent's fields and read back
 * in the same order, so the two parcel methods must change together.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import ly.img.android.pesdk.backend.decoder.ImageSource

open class MetadataImageStickerItem : ImageStickerItem {

  val fragmentClass: Class<out DialogFragment>

  constructor(
      id: String, fragmentClass: Class<out DialogFragment>, @StringRes name: Int,
      previewSource: ImageSource?
  ) : super(id, name, previewSource) {
    this.fragmentClass = fragmentClass
  }

  constructor(
      id: String, fragmentClass: Class<out DialogFragment>, name: String,
      previewSource: ImageSource?
  ) : super(id, name, previewSource) {
    this.fragmentClass = fragmentClass
  }

  override fun writeToParcel(
      dest: Parcel,
      flags: Int
  ) {
    super.writeToParcel(dest, flags)
    // Must stay last, because the parcel constructor reads it only after super(parcel) has
    // consumed the parent's fields.
    dest.writeSerializable(fragmentClass)
  }

  @Suppress("UNCHECKED_CAST")
  constructor(parcel: Parcel) : super(parcel) {
    fragmentClass = parcel.readSerializable() as Class<out DialogFragment>
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<MetadataImageStickerItem> = object : Parcelable.Creator<MetadataImageStickerItem> {
        override fun createFromParcel(source: Parcel) = MetadataImageStickerItem(source)
        override fun newArray(size: Int) = arrayOfNulls<MetadataImageStickerItem>(size)
    }
  }
}
