/*
 * Wraps one MediaExtractor over a video source and offers two ways to read it. pullNextSampleData
 * copies compressed samples straight out, while pullNextRawData feeds the same extractor into a
 * MediaCodec and returns decoded frames. Both advance the one shared extractor, so mixing them on
 * one instance splits the samples between them. The codec is created only on the first
 * pullNextRawData; seekTo repositions the extractor and flushes the codec if it exists, and
 * release frees both once.
 */
package ly.img.android.pesdk.backend.decoder.video

import android.annotation.SuppressLint
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import app.geometry.CloseableResource
import app.layout.ResettableLazy
import ly.img.android.pesdk.backend.decoder.BufferInfo
import ly.img.android.pesdk.backend.decoder.MediaDecoder
import ly.img.android.pesdk.backend.decoder.VideoSource
import media.encoder.CodecUtils
import java.nio.ByteBuffer

/**
 * Reads the video track of a [VideoSource]: its compressed samples as they are (for a pass-through
 * export), or decoded frames through a [MediaCodec].
 */
class NativeVideoDecoder(val source: VideoSource) : MediaDecoder, CloseableResource {

    class InvalidVideoSource : IllegalAccessException("Not a valid video source")

    /**
     * Copies the codec's BufferInfo fields into the BufferInfo type handed to sinkData.
     */
    private class FrameInfo(info: MediaCodec.BufferInfo) : BufferInfo {
        override var offset = info.offset
        override var flags = info.flags
        override var size = info.size
        override var presentationTimeUs = info.presentationTimeUs
    }

    /**
     * A source that yields no extractor or no format makes construction throw InvalidVideoSource.
     */
    private val extractor: MediaExtractor = source.createMediaExtractor() ?: throw InvalidVideoSource()

    private val format: VideoSource.FormatInfo = source.fetchFormatInfo() ?: throw InvalidVideoSource()

    /**
     * Set once the end-of-stream input buffer is queued so no more input is fed; only seekTo
     * clears it.
     */
    private var inputDone = false
    private var isReleased = false

    /**
     * Stop runs before release, and release still runs if stop throws.
     */
    private val decoder = ResettableLazy<MediaCodec>(release = {
        try {
            it.stop()
        } finally {
            it.release()
        }
    }) {
        // The codec is configured with no output surface, so decoded frames come back in byte
        // buffers that pullNextRawData copies.
        CodecUtils.VideoEncoder.createDecoder(format).apply {
            configure(format.native, null, null, 0)
            start()
        }
    }

    override fun streamingFormat(): MediaFormat = format.native

    /**
     * A heap buffer sized by format.bufferSize for readSampleData to write into.
     */
    override fun createSampleBuffer(): ByteBuffer = ByteBuffer.allocate(format.bufferSize)

    /**
     * MediaExtractor sample flags are not declared as MediaCodec buffer flags, hence the
     * suppression.
     */
    @SuppressLint("WrongConstant")
    override fun pullNextSampleData(buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        val sampleSize = extractor.readSampleData(buffer, 0)
        // At the end readSampleData returns -1, giving an empty sample flagged END_OF_STREAM.
        info.size = maxOf(sampleSize, 0)
        info.flags = extractor.sampleFlags
        if (sampleSize < 0) {
            info.flags = info.flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
        }
        // The time is read before advance so it belongs to the sample just copied.
        info.presentationTimeUs = extractor.sampleTime
        info.offset = 0
        extractor.advance()
    }

    /**
     * Decodes until one frame comes out and hands its bytes to [sinkData].
     *
     * @return false once the end of the stream is reached
     */
    override fun pullNextRawData(sinkData: (info: BufferInfo, rawData: ByteArray) -> Unit): Boolean {
        // The first call creates, configures and starts the codec.
        val codec = decoder.value
        while (true) {
            // Each pass feeds at most one sample, waiting up to 10 ms for a free input buffer.
            if (!inputDone) {
                val inputIndex = codec.dequeueInputBuffer(TIMEOUT_US)
                if (inputIndex >= 0) {
                    val size = extractor.readSampleData(codec.getInputBuffer(inputIndex)!!, 0)
                    if (size < 0) {
                        // The empty end-of-stream buffer tells the codec to drain its remaining
                        // frames.
                        codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        inputDone = true
                    } else {
                        codec.queueInputBuffer(inputIndex, 0, size, extractor.sampleTime, 0)
                        extractor.advance()
                    }
                }
            }
            val info = MediaCodec.BufferInfo()
            val outputIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US)
            // Negative indices, which signal a timeout or a format or buffer change, only repeat
            // the loop.
            if (outputIndex >= 0) {
                val endOfStream = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                // The bytes are copied into a new array from the buffer's offset, and the buffer
                // is released unrendered before sinkData runs. The codec gets its buffer back
                // whatever the sink does with the bytes.
                if (info.size > 0) {
                    val data = ByteArray(info.size)
                    codec.getOutputBuffer(outputIndex)?.apply { position(info.offset) }?.get(data)
                    codec.releaseOutputBuffer(outputIndex, false)
                    sinkData(FrameInfo(info), data)
                } else {
                    codec.releaseOutputBuffer(outputIndex, false)
                }
                // One output buffer ends the call, even an empty one the sink never saw.
                return !endOfStream
            }
        }
    }

    /**
     * SEEK_TO_PREVIOUS_SYNC lands on the last sync sample at or before timeUs. The codec is
     * flushed only if it exists, so seeking never creates one, and inputDone is cleared so input
     * resumes after an earlier end of stream.
     */
    fun seekTo(timeUs: Long, mode: Int = MediaExtractor.SEEK_TO_PREVIOUS_SYNC) {
        extractor.seekTo(timeUs, mode)
        decoder.valueIfCreated?.flush()
        inputDone = false
    }

    override fun release() {
        // A second call returns at once, so neither the codec nor the extractor is released twice.
        if (isReleased) return
        isReleased = true
        decoder.reset()
        extractor.release()
    }

    companion object {
        /**
         * 10,000 microseconds, a 10 ms wait per dequeue.
         */
        private const val TIMEOUT_US = 10000L
    }
}
