/*
 * Holds the audio overlay state as three properties backed by SettingsProperty delegates: the
 * chosen track, its offset on the timeline and its volume. Long and Float are passed as their
 * boxed classes because the delegate holds values as objects. endTime is derived from the track
 * asset on each read, so it follows the selected track without being stored. With a track whose
 * fetchDuration gives 3, endTime is 3_000_000_000; a missing track or a negative duration gives 0.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The audio track laid over the video, where it starts and how loud it is mixed in.
 */
open class AudioOverlaySettings : ImglySettings {

    constructor() : super()

    /**
     * All state lives in the delegates, so the class adds no parcel fields of its own.
     */
    constructor(parcel: Parcel) : super(parcel)

    /**
     * The selected audio track, or null for none.
     */
    var audioTrack: AudioTrackAsset? by SettingsProperty(
        null, AudioTrackAsset::class.java, RevertStrategy.PRIMITIVE, true,
        arrayOf("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED"), null, null, null, null, null
    )

    /**
     * The position of the track's start on the video timeline, in nanoseconds; negative values
     * start the video inside the track.
     */
    var startTime: Long by SettingsProperty(
        0L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("AudioOverlaySettings.START_TIME"), null, null, null, null, null
    )

    /**
     * The mix of the video sound and the track: below 1 both are mixed, the track at this volume.
     */
    var volume: Float by SettingsProperty(
        0.5f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf(), null, null, null, null, null
    )

    /**
     * The length of the selected track in nanoseconds, 0 without a track.
     */
    val endTime: Long
        get() = (audioTrack?.fetchDuration() ?: 0).coerceAtLeast(0) * 1_000_000_000L

    companion object {
        /**
         * Android uses this to rebuild the settings from a parcel through the parcel constructor.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AudioOverlaySettings> = object : Parcelable.Creator<AudioOverlaySettings> {
            override fun createFromParcel(source: Parcel): AudioOverlaySettings = AudioOverlaySettings(source)
            override fun newArray(size: Int): Array<AudioOverlaySettings?> = arrayOfNulls(size)
        }
    }
}
