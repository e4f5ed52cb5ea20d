/*
 * identifier must be assigned before use; startTime defaults to 0, the timeline start.
 */
package ly.img.android.serializer._3._0._0

/**
 * An audio track by its asset id, and where it starts on the video's timeline in nanoseconds.
 */
class PESDKFileAudioClipOptions {
    lateinit var identifier: String
    var startTime: Long = 0
}
