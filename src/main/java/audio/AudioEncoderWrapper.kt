/*
 * Builds the audio encoder for an export from the format the audio source reports.
 */
package audio

import android.media.MediaCodec
import android.media.MediaFormat
import ly.img.android.pesdk.backend.decoder.AudioSource
import media.encoder.CodecUtils

/**
 * Creates the encoder that writes the sound of [audioSource] into an exported video: the source's
 * sample rate, channels and bit rate where an encoder takes them, else the fallbacks of
 * [CodecUtils.AudioEncoder].
 */
class AudioEncoderWrapper(private val audioSource: AudioSource) {
    /**
     * A source without format info passes an empty MediaFormat, which leaves every setting to the
     * encoder fallbacks.
     */
    fun createCodec(): MediaCodec = CodecUtils.AudioEncoder.createEncoder(
        audioSource.fetchFormatInfo()?.native ?: MediaFormat()
    )
}
