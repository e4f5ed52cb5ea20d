/*
 * A sticker category entry that carries the custom stickers fragment class to show for it. Unlike
 * the audio category, both constructors require a preview source, though it may be null. The class
 * is written after the parent's fields and read back in that order by the parcel constructor.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import customsticker.CustomStickersFragment
import ly.img.android.pesdk.backend.decoder.ImageSource
import sticker.StickerStrings

open class CustomStickerCategoryItem : AbstractIdItem {

  val fragmentClass: Class<out CustomStickersFragment>

  constructor(
      id: String, fragmentClass: Class<out CustomStickersFragment>, @StringRes name: Int,
      previewSource: ImageSource?
  ) : super(id, name, previewSource) {
    this.fragmentClass = fragmentClass
  }

  constructor(
      id: String, fragmentClass: Class<out CustomStickersFragment>, name: String,
      previewSource: ImageSource?
  ) : super(id, name, previewSource) {
    this.fragmentClass = fragmentClass
  }

  override fun getLayout(): Int =
    StickerStrings.Layouts.CATEGORY_ITEM
  override fun isSelectable(): Boolean =
    true

  override fun writeToParcel(
      dest: Parcel,
      flags: Int
  ) {
    super.writeToParcel(dest, flags)
    // Class objects are Serializable, so the fragment class can be written as is. This must stay
    // the last field written, to match the parcel constructor.
    dest.writeSerializable(fragmentClass)
  }

  @Suppress("UNCHECKED_CAST")
  constructor(parcel: Parcel) : super(parcel) {
    fragmentClass = parcel.readSerializable() as Class<out CustomStickersFragment>
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CustomStickerCategoryItem> = object :
        Parcelable.Creator<CustomStickerCategoryItem> {
      override fun createFromParcel(source: Parcel) = CustomStickerCategoryItem(source)
      override fun newArray(size: Int) = arrayOfNulls<CustomStickerCategoryItem>(size)
    }
  }
}
