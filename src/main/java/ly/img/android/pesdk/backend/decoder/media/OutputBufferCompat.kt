/*
 * Wraps a MediaCodec so its output buffers are fetched by index with the get operator.
 */
package ly.img.android.pesdk.backend.decoder.media

import android.media.MediaCodec
import audio.AudioCodec
import java.nio.ByteBuffer

class OutputBufferCompat(private val decoder: MediaCodec) {

    constructor(audioCodec: AudioCodec) : this(audioCodec.decoder)

    operator fun get(index: Int): ByteBuffer? = decoder.getOutputBuffer(index)
}
