/*
 * A selectable category item that groups audio track items in a DataSourceArrayList and picks its
 * layout by whether it was given a preview image. Constructors that take a previewSource use the
 * preview category layout. Those without one use the plain category layout with the category icon
 * as the image. Tracks arrive as varargs or as a list and are put in with setAll. The track list
 * and layout id are parceled after the superclass data and restored in that order. Equality
 * compares id and tracks, while the hash uses tracks alone.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.StringRes

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.linker.ConfigMap
import ly.img.android.pesdk.utils.DataSourceArrayList

import audio.AudioStrings

open class AudioTrackCategoryItem : AbstractIdItem {

  val tracks: DataSourceArrayList<AudioTrackItem>

  override fun getLayout(): Int =
    layoutRes

  /**
   * Set once by the chosen constructor, or read back from a parcel, and returned by getLayout.
   */
  private val layoutRes: Int

  override fun isSelectable(): Boolean =
    true

  /**
   * Returns the same list object as tracks, typed as ArrayList, so a change made through either
   * one is seen through both.
   */
  val trackList: ArrayList<AudioTrackItem>
    get() = tracks

  constructor(id: String, @StringRes name: Int, previewSource: ImageSource?, vararg data: AudioTrackItem) : super(id, name, previewSource) {
    this.tracks = DataSourceArrayList()
    this.tracks.setAll(listOf(*data))
    layoutRes = AudioStrings.Layout.CATEGORY_WITH_PREVIEW
  }

  constructor(id: String, name: String, previewSource: ImageSource?, vararg data: AudioTrackItem) : super(id, name, previewSource) {
    this.tracks = DataSourceArrayList()
    this.tracks.setAll(listOf(*data))
    layoutRes = AudioStrings.Layout.CATEGORY_WITH_PREVIEW
  }

  constructor(id: String, name: String, vararg data: AudioTrackItem) : super(id, name, ImageSource.create(AudioStrings.Drawables.CATEGORY_ICON)) {
    this.tracks = DataSourceArrayList()
    this.tracks.setAll(listOf(*data))
    layoutRes = AudioStrings.Layout.CATEGORY
  }

  constructor(id: String, @StringRes name: Int, vararg data: AudioTrackItem) : super(id, name, ImageSource.create(AudioStrings.Drawables.CATEGORY_ICON)) {
    this.tracks = DataSourceArrayList()
    this.tracks.setAll(listOf(*data))
    layoutRes = AudioStrings.Layout.CATEGORY
  }

  constructor(id: String, name: String, data: List<AudioTrackItem>) : super(id, name, ImageSource.create(AudioStrings.Drawables.CATEGORY_ICON)) {
    this.tracks = DataSourceArrayList()
    this.tracks.setAll(data)
    layoutRes = AudioStrings.Layout.CATEGORY
  }

  constructor(id: String, @StringRes name: Int, data: List<AudioTrackItem>) : super(id, name, ImageSource.create(AudioStrings.Drawables.CATEGORY_ICON)) {
    this.tracks = DataSourceArrayList()
    this.tracks.setAll(data)
    layoutRes = AudioStrings.Layout.CATEGORY
  }

  constructor(id: String, name: String, previewSource: ImageSource?, data: List<AudioTrackItem>) : super(id, name, previewSource) {
    this.tracks = DataSourceArrayList()
    this.tracks.setAll(data)
    layoutRes = AudioStrings.Layout.CATEGORY_WITH_PREVIEW
  }

  constructor(id: String, @StringRes name: Int, previewSource: ImageSource?, data: List<AudioTrackItem>) : super(id, name, previewSource) {
    this.tracks = DataSourceArrayList()
    this.tracks.setAll(data)
    layoutRes = AudioStrings.Layout.CATEGORY_WITH_PREVIEW
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    // The whole track list is written as one Parcelable, which the Parcel constructor casts back
    // to DataSourceArrayList.
    dest.writeParcelable(tracks, flags)
    dest.writeInt(layoutRes)
  }

  override fun <T : AbstractAsset> getAsset(configMap: ConfigMap<T>): T? {
    return super.getAsset<T>(configMap)
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun equals(other: Any?): Boolean {
    // Two items with the same id but different tracks are unequal. Because hashCode uses only
    // tracks, equal items still get equal hashes.
    return (other is AudioTrackCategoryItem
      && this.id == other.id)
      && this.tracks == other.tracks
  }

  override fun hashCode(): Int {
    return tracks.hashCode()
  }

  constructor(parcel: Parcel) : super(parcel) {
    // Reads with the AudioTrackItem class loader, and the !! throws if the parcel holds null for
    // the list.
    tracks = parcel.readParcelable<Parcelable>(AudioTrackItem::class.java.classLoader)!! as DataSourceArrayList<AudioTrackItem>
    layoutRes = parcel.readInt()
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<AudioTrackCategoryItem> = object : Parcelable.Creator<AudioTrackCategoryItem> {
      override fun createFromParcel(parcel: Parcel): AudioTrackCategoryItem {
        return AudioTrackCategoryItem(parcel)
      }

      override fun newArray(i: Int): Array<AudioTrackCategoryItem?> {
        return arrayOfNulls(i)
      }
    }
  }
}
