package ly.img.android.pesdk.backend.decoder

import android.media.MediaCodec
import android.media.MediaFormat
import java.nio.ByteBuffer

interface MediaDecoder {

    /**
     * Each chunk of raw data reaches sinkData together with its BufferInfo.
     */
    fun pullNextRawData(sinkData: (info: BufferInfo, rawData: ByteArray) -> Unit): Boolean
    fun streamingFormat(): MediaFormat
    fun createSampleBuffer(): ByteBuffer
    fun pullNextSampleData(buffer: ByteBuffer, info: MediaCodec.BufferInfo)
    fun release()
}
