/*
 * Operation entry of the audio type, carrying its clips (empty by default) and a volumeBalance
 * that starts at 0.5.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileAudioOperation : PESDKFileOperation() {
    override var type: String = OperationType.AUDIO_OPERATION.value
    var options: AudioOptions = AudioOptions()

    class AudioOptions : Options {
        var clips: Array<PESDKFileAudioClip> = arrayOf()
        var volumeBalance: Float = 0.5f
    }
}
