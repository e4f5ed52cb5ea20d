/*
 * Wraps a MediaCodec so its input buffers are fetched by index, and any negative index gives null
 * without querying the codec.
 */
package ly.img.android.pesdk.backend.decoder.media

import android.media.MediaCodec
import audio.AudioCodec
import java.nio.ByteBuffer

class InputBufferCompat(var currentDecoder: MediaCodec) {

    constructor(audioCodec: AudioCodec) : this(audioCodec.decoder)

    operator fun get(index: Int): ByteBuffer? = if (index >= 0) currentDecoder.getInputBuffer(index) else null
}
