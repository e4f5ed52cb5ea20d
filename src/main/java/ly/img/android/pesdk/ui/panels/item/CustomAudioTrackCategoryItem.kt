/*
 * A category entry in the audio list that also stores which custom audio fragment class belongs to
 * it. The class sits next to the parent item's id, name and preview. Parceling appends it after
 * the parent's fields, so the parcel constructor must read them back in that same order.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import audio.AudioStrings
import customaudio.CustomAudioFragment
import ly.img.android.pesdk.backend.decoder.ImageSource

open class CustomAudioTrackCategoryItem : AbstractIdItem {

  val fragmentClass: Class<out CustomAudioFragment>

  @JvmOverloads
  constructor(
      id: String, fragmentClass: Class<out CustomAudioFragment>, @StringRes name: Int,
      previewSource: ImageSource? = ImageSource.create(AudioStrings.Sources.DEFAULT_PREVIEW)
  ) : super(id, name, previewSource) {
    this.fragmentClass = fragmentClass
  }

  @JvmOverloads
  constructor(
      id: String, fragmentClass: Class<out CustomAudioFragment>, name: String,
      previewSource: ImageSource? = ImageSource.create(AudioStrings.Sources.DEFAULT_PREVIEW)
  ) : super(id, name, previewSource) {
    this.fragmentClass = fragmentClass
  }

  override fun getLayout(): Int =
    AudioStrings.Layouts.CATEGORY_ITEM
  override fun isSelectable(): Boolean =
    true

  override fun writeToParcel(
      dest: Parcel,
      flags: Int
  ) {
    super.writeToParcel(dest, flags)
    dest.writeSerializable(fragmentClass)
  }

  @Suppress("UNCHECKED_CAST")
  constructor(parcel: Parcel) : super(parcel) {
    // Read after super(parcel) has consumed the parent's fields, mirroring writeToParcel. Because
    // of type erasure, the cast cannot check the fragment type at run time.
    fragmentClass = parcel.readSerializable() as Class<out CustomAudioFragment>
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CustomAudioTrackCategoryItem> = object :
        Parcelable.Creator<CustomAudioTrackCategoryItem> {
      override fun createFromParcel(source: Parcel) = CustomAudioTrackCategoryItem(source)
      override fun newArray(size: Int) = arrayOfNulls<CustomAudioTrackCategoryItem>(size)
    }
  }
}
