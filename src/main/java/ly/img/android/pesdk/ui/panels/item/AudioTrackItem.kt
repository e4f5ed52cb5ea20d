/*
 * A selectable list item for one audio track, identified by its id, with no name and an optional
 * preview image. It uses the track layout with AudioTrackViewHolder, and its parcel form is only
 * the superclass data because it adds no fields of its own.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.viewholder.AudioTrackViewHolder

import audio.AudioStrings

open class AudioTrackItem : AbstractIdItem {

  /**
   * previewSource defaults to null, and the name passed to the superclass is always null.
   */
  constructor(id: String?, previewSource: ImageSource? = null)
    : super(id, null, previewSource)

  constructor(parcel: Parcel) : super(parcel)

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
  }

  override fun getLayout(): Int =
    AudioStrings.Layout.TRACK

  override fun getViewHolderClass(): Class<AudioTrackViewHolder> =
    AudioTrackViewHolder::class.java

  override fun isSelectable(): Boolean =
    true

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<AudioTrackItem> = object : Parcelable.Creator<AudioTrackItem> {
      override fun createFromParcel(parcel: Parcel): AudioTrackItem {
        return AudioTrackItem(parcel)
      }

      override fun newArray(i: Int): Array<AudioTrackItem?> {
        return arrayOfNulls(i)
      }
    }
  }
}
