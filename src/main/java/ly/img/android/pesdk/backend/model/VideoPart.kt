/*
 * Pairs a VideoSource with trim start and end values and carries them through a Parcel in the
 * order source, start, end.
 */
package ly.img.android.pesdk.backend.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * A video to add to the composition, with its trim range in nanoseconds; a trim end of -1 means
 * the end of the video.
 */
open class VideoPart @JvmOverloads constructor(
    val videoSource: VideoSource,
    val trimStart: Long = 0,
    val trimEnd: Long = -1
) : Parcelable {

    /**
     * The uri form builds its VideoSource through VideoSource.create.
     */
    @JvmOverloads
    constructor(uri: Uri, trimStart: Long = 0, trimEnd: Long = -1) : this(VideoSource.create(uri), trimStart, trimEnd)

    /**
     * A null source in the parcel throws NullPointerException at the !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<VideoSource>(VideoSource::class.java.classLoader)!!,
        parcel.readLong(),
        parcel.readLong()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(videoSource, flags)
        dest.writeLong(trimStart)
        dest.writeLong(trimEnd)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoPart> {
            override fun createFromParcel(source: Parcel) = VideoPart(source)
            override fun newArray(size: Int) = arrayOfNulls<VideoPart>(size)
        }
    }
}
