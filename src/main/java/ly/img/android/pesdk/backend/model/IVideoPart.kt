package ly.img.android.pesdk.backend.model

import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * A Video Part marks a piece of the resulting video, taken from a [VideoSource]
 * between a startTime and an endTime.
 */
interface IVideoPart : Parcelable {
    /**
     * The startTime of this part relative to the beginning of the VideoSource.
     *
     * @see videoSource
     */
    var startTime: Long

    /**
     * The endTime of this part relative to the beginning of the VideoSource.
     *
     * @see videoSource
     */
    var endTime: Long

    /**
     * The video that should be played back for this Part
     */
    var videoSource: VideoSource
}
