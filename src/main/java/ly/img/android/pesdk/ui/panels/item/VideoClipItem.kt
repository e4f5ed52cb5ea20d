/*
 * Represents one video clip as a selectable list item that can travel through a Parcel. Both
 * public constructors lead to the primary one, which uses a random UUID when no id is given and
 * builds the preview from the video itself when no preview is given. Parcelling writes the base
 * item state and then the video source, and the Parcel constructor reads them back in that order.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import videoclip.R

open class VideoClipItem : AbstractIdItem {

    val videoSource: VideoSource

    /**
     * @param id uniq identifier for this item
     * @param videoSource source to generate a preview image for this item
     */
    @JvmOverloads
    constructor(
        id: String?,
        videoSource: VideoSource,
        previewSource: ImageSource? = null
    ) : super(
        id ?: UUID.randomUUID().toString(),
        null,
        previewSource ?: ImageSource.create(videoSource)
    ) {
        this.videoSource = videoSource
    }

    @JvmOverloads
    constructor(
        videoSource: VideoSource,
        previewSource: ImageSource? = null
    ) : this(null, videoSource, previewSource)

    /**
     * The video source is read only after the base state, mirroring writeToParcel; a null value
     * throws a NullPointerException instead of producing an item without a video.
     */
    constructor(parcel: Parcel) : super(parcel) {
        this.videoSource = parcel.readParcelable<Parcelable>(VideoSource::class.java.classLoader)!! as VideoSource
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(videoSource, flags)
    }

    override fun getLayout() = R.layout.list_item_video_clip

    override fun isSelectable() = true

    companion object {
        @JvmField
        @Suppress("UNCHECKED_CAST")
        val CREATOR = object : Parcelable.Creator<VideoClipItem> {
            override fun createFromParcel(parcel: Parcel) = VideoClipItem(parcel)

            override fun newArray(size: Int): Array<VideoClipItem?> = arrayOfNulls(size)
        }
    }
}
