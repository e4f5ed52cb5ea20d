/*
 * One clip of an audio operation; options must be set before reading.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileAudioClip {
    lateinit var options: PESDKFileAudioClipOptions
}
