package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import java.util.ArrayList
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.linker.ConfigMap
import ly.img.android.pesdk.utils.DataSourceArrayList
import videoresources.VideoResourceIds

/**
 * A [VideoClipCategoryItem] contains [VideoClipItem]s.
 */
open class VideoClipCategoryItem : AbstractIdItem {

  /**
   * Constructors given a preview source use the preview layout. Those without one use the default
   * category icon and the icon layout.
   */
  internal val clips: DataSourceArrayList<VideoClipItem>

  private val layoutRes: Int

  override fun getLayout(): Int = layoutRes

  override fun <T : AbstractAsset> getAsset(configMap: ConfigMap<T>) = super.getAsset(configMap)

  /**
   * Returns clips itself rather than a copy, so changes through either name reach the same list.
   */
  internal val clipList: ArrayList<VideoClipItem>
    get() = clips

  /**
   * Creates a new instance.
   *
   * @param id the identifier of this item.
   * @param name the title of this item.
   * @param previewSource the preview image of this item, may be null.
   * @param data the items this [VideoClipCategoryItem] contains.
   */
  constructor(id: String, @StringRes name: Int, previewSource: ImageSource?, data: List<VideoClipItem>)
      : super(id, name, previewSource) {
    // The list starts empty and is then filled from data. layoutRes is the preview layout because
    // a preview source was given.
    clips = DataSourceArrayList()
    layoutRes = VideoResourceIds.Layout.previewItem
    clips.setAll(data)
  }

  /**
   * @param id the identifier of this item.
   * @param name the title of this item.
   * @param previewSource the preview image of this item, may be null.
   * @param data the items this [VideoClipCategoryItem] contains.
   */
  constructor(id: String, @StringRes name: Int, previewSource: ImageSource?, vararg data: VideoClipItem)
      : super(id, name, previewSource) {
    clips = DataSourceArrayList()
    layoutRes = VideoResourceIds.Layout.previewItem
    clips.setAll(data.toList())
  }

  /**
   * Creates a new instance.
   *
   * @param id the identifier of this item.
   * @param name the title of this item.
   * @param previewSource the preview image of this item, may be null.
   * @param data the items this [VideoClipCategoryItem] contains.
   */
  constructor(id: String, name: String, previewSource: ImageSource?, data: List<VideoClipItem>)
      : super(id, name, previewSource) {
    clips = DataSourceArrayList()
    layoutRes = VideoResourceIds.Layout.previewItem
    clips.setAll(data)
  }

  /**
   * Creates a new instance.
   *
   * @param id the identifier of this item.
   * @param name the title of this item.
   * @param previewSource the preview image of this item, may be null.
   * @param data the items this [VideoClipCategoryItem] contains.
   */
  constructor(id: String, name: String, previewSource: ImageSource?, vararg data: VideoClipItem)
      : super(id, name, previewSource) {
    clips = DataSourceArrayList()
    layoutRes = VideoResourceIds.Layout.previewItem
    clips.setAll(data.toList())
  }

  /**
   * Creates a new instance.
   *
   * @param id the identifier of this item.
   * @param name the title of this item.
   * @param data the items this [VideoClipCategoryItem] contains.
   */
  constructor(id: String, @StringRes name: Int, data: List<VideoClipItem>) : 
      super(id, name, ImageSource.create(VideoResourceIds.Drawable.defaultCategoryIcon)) {
    clips = DataSourceArrayList()
    // No preview is passed, so the default category icon is shown with the icon layout.
    layoutRes = VideoResourceIds.Layout.iconItem
    clips.setAll(data)
  }

  /**
   * Creates a new instance.
   *
   * @param id the identifier of this item.
   * @param name the title of this item.
   * @param data the items this [VideoClipCategoryItem] contains.
   */
  constructor(id: String, @StringRes name: Int, vararg data: VideoClipItem)
      : super(id, name, ImageSource.create(VideoResourceIds.Drawable.defaultCategoryIcon)) {
    clips = DataSourceArrayList()
    layoutRes = VideoResourceIds.Layout.iconItem
    clips.setAll(data.toList())
  }

  /**
   * Creates a new instance.
   *
   * @param id the identifier of this item.
   * @param name the title of this item.
   * @param data the items this [VideoClipCategoryItem] contains.
   */
  constructor(id: String, name: String, data: List<VideoClipItem>) : 
      super(id, name, ImageSource.create(VideoResourceIds.Drawable.defaultCategoryIcon)) {
    clips = DataSourceArrayList()
    layoutRes = VideoResourceIds.Layout.iconItem
    clips.setAll(data)
  }

  /**
   * Creates a new instance.
   *
   * @param id the identifier of this item.
   * @param name the title of this item.
   * @param data the items this [VideoClipCategoryItem] contains.
   */
  constructor(id: String, name: String, vararg data: VideoClipItem) 
      : super(id, name, ImageSource.create(VideoResourceIds.Drawable.defaultCategoryIcon)) {
    clips = DataSourceArrayList()
    layoutRes = VideoResourceIds.Layout.iconItem
    clips.setAll(data.toList())
  }

  constructor(parcel: Parcel) : super(parcel) {
    // Reads clips and then layoutRes, the same order writeToParcel uses. The !! throws if no list
    // was written.
    @Suppress("UNCHECKED_CAST")
    clips = (parcel.readParcelable<Parcelable>(VideoClipItem::class.java.classLoader)!!
      as DataSourceArrayList<VideoClipItem>)
    layoutRes = parcel.readInt()
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    // clips go in as one Parcelable. Change the order only together with the parcel constructor.
    dest.writeParcelable(clips, flags)
    dest.writeInt(layoutRes)
  }

  override fun describeContents(): Int = 0

  override fun equals(other: Any?) = other is VideoClipCategoryItem
      && id == other.id
      && clips == other.clips

  override fun isSelectable() = true

  /**
   * Hashing only clips stays consistent with equals, since equal items always have equal clips.
   */
  override fun hashCode(): Int {
    return clips.hashCode()
  }

  companion object {

    @JvmField
    val CREATOR = object : Parcelable.Creator<VideoClipCategoryItem> {
      override fun createFromParcel(parcel: Parcel) = VideoClipCategoryItem(parcel)
      override fun newArray(size: Int) = arrayOfNulls<VideoClipCategoryItem>(size)
    }
  }
}
