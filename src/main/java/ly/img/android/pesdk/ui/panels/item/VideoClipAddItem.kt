/*
 * Defines a fixed, non-selectable item with the constant ID, an add-clip title and an add-clip
 * icon, shown in the icon item layout. It adds no state of its own, so parceling writes and reads
 * only the superclass fields.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import app.resources.ResourceIds
import videoresources.VideoResourceIds

/**
 * Item for adding a video clip.
 */
open class VideoClipAddItem : AbstractIdItem {

  constructor()
      : super(ID, VideoResourceIds.Strings.addVideoClipTitle, ImageSource.create(ResourceIds.Drawable2.addVideoClipIcon))

  constructor(parcel: Parcel) : super(parcel)

  override fun describeContents() = 0

  /**
   * Compares only the type and the id, ignoring the name and the image.
   */
  override fun equals(other: Any?) = other is VideoClipAddItem && id == other.id

  override fun isSelectable() = false

  override fun getLayout(): Int = VideoResourceIds.Layout.iconItem

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
  }

  companion object {

    const val ID = "imgly_add_video_clip"

    @JvmField
    val CREATOR = object : Parcelable.Creator<VideoClipAddItem> {
      override fun createFromParcel(parcel: Parcel) = VideoClipAddItem(parcel)
      override fun newArray(size: Int) = arrayOfNulls<VideoClipAddItem>(size)
    }
  }
}
