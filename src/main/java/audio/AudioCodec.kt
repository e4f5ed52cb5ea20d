/*
 * A thin wrapper that forwards each call to one MediaCodec, so callers drive decoding or encoding
 * through the same buffer loop: dequeue and queue input, dequeue and release output, then signal
 * the end.
 */
package audio

import android.media.MediaCodec
import android.media.MediaFormat

/**
 * An audio [MediaCodec] together with the PCM [format] it takes or gives. Its calls go straight to
 * the codec, which is named [decoder] whichever way it works.
 */
class AudioCodec(val decoder: MediaCodec, val format: MediaFormat) {

    fun nativeCodec(): MediaCodec = decoder

    fun start() = decoder.start()

    fun stop() = decoder.stop()

    fun release() = decoder.release()

    fun dequeueInput(timeoutUs: Long): Int = decoder.dequeueInputBuffer(timeoutUs)

    fun queueInput(index: Int, offset: Int, size: Int, presentationTimeUs: Long, flags: Int) =
        decoder.queueInputBuffer(index, offset, size, presentationTimeUs, flags)

    fun dequeueOutput(info: MediaCodec.BufferInfo, timeoutUs: Long): Int = decoder.dequeueOutputBuffer(info, timeoutUs)

    fun releaseOutput(index: Int, render: Boolean) = decoder.releaseOutputBuffer(index, render)

    /** Queues an empty buffer flagged as the end of the stream, waiting for a free input buffer. */
    fun signalEndOfStream() {
        // A timeout of -1 blocks until an input buffer frees up, so no negative try-again index
        // reaches the queue call.
        val index = decoder.dequeueInputBuffer(-1)
        decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
    }
}
