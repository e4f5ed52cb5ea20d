/*
 * Two threads share the state. The caller runs presentationTime, processUntil and
 * signalEndOfInput, while the drain thread created by startEncoding writes the codec's output;
 * finished and writtenNanos are volatile because both sides touch them. A track is built, started
 * with startPassthrough or startEncoding, fed, ended with signalEndOfInput and then released.
 * Every sample goes through write, which also records the last written time.
 */
package app.audio

import android.media.MediaCodec
import android.media.MediaFormat
import app.layout.LoopThread
import app.layout.Looper
import app.layout.PcmAudioData
import app.layout.ResettableLazy
import app.time.getIntOr
import ly.img.android.pesdk.backend.decoder.MediaDecoder
import ly.img.android.pesdk.backend.decoder.audio.NativeAudioDecoder
import java.nio.ByteBuffer

/**
 * One track of an export into [muxer], from [startAtNanos] to [endAtNanos] of its source. After
 * [startPassthrough] it copies the samples of [decoder] as they are (a fast trim), one each
 * [presentationTime] call. After [startEncoding] [codec] encodes: frames drawn onto its input
 * surface, or, with a [decoder], the PCM that [processUntil] decodes; a thread writes what it gives.
 * Construction registers the track with the muxer.
 */
class TrackEncoder(
    private val muxer: Muxer,
    private val codec: MediaCodec,
    private val startAtNanos: Long,
    private val endAtNanos: Long,
    private val decoder: MediaDecoder? = null,
) : MuxerTrack {

    /**
     * Stays -1 until the muxer gives an index: at once in passthrough, and on the codec's format
     * change while encoding.
     */
    private var trackIndex = -1
    private var passthrough = false
    private var encoding = false
    private var inputEnded = false

    @Volatile
    private var finished = false

    @Volatile
    private var writtenNanos = -1L

    /**
     * The two sample buffers and their infos are swapped rather than copied, so a sample held back
     * before the start survives the read of the next one.
     */
    private var sample: ByteBuffer? = null
    private var sampleInfo = MediaCodec.BufferInfo()
    private var pending: ByteBuffer? = null
    private var pendingInfo = MediaCodec.BufferInfo()
    private var hasPending = false

    /** Source time of the PCM queued so far. */
    private var queuedNanos = Long.MIN_VALUE

    /**
     * Created lazily, so a passthrough track never starts a thread; valueIfCreated lets
     * signalEndOfInput and release skip the thread in that case.
     */
    private val drainThread = ResettableLazy {
        LoopThread("TrackEncoder ${System.nanoTime()}") { drain(it) }
    }

    init {
        muxer.addEncoder(this)
    }

    fun startPassthrough() {
        val source = decoder ?: throw IllegalStateException("A passthrough track needs a source")
        passthrough = true
        sample = source.createSampleBuffer()
        pending = source.createSampleBuffer()
        // An audio decoder streams PCM; the samples copied are those of the source track.
        val format = (source as? NativeAudioDecoder)?.source?.fetchFormatInfo()?.native ?: source.streamingFormat()
        // The track is added at once, because without a codec no output format arrives later to
        // add it.
        trackIndex = muxer.addTrack(format)
    }

    fun startEncoding() {
        encoding = true
        codec.start()
        drainThread.value.start()
    }

    /**
     * In passthrough, copies the next sample and returns its source time in nanoseconds, or -1
     * once the source ends or passes [maxNanos]. A sample before the start is kept back until the
     * next one shows it is needed: a later sync sample that is still not after the start drops it.
     * While encoding, returns the time written so far, -1 once the track has ended.
     */
    fun presentationTime(maxNanos: Long): Long {
        if (!passthrough || finished) return if (finished) -1L else writtenNanos
        val source = decoder!!
        while (true) {
            val buffer = sample!!
            buffer.clear()
            source.pullNextSampleData(buffer, sampleInfo)
            val nanos = sampleInfo.presentationTimeUs * 1000
            if (sampleInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0 || nanos > maxNanos) {
                if (hasPending) write(pending!!, pendingInfo)
                hasPending = false
                finished = true
                return -1L
            }
            // Example with the start at 1000 ms: a sync sample at 900 is held. A non-sync sample
            // at 950 writes 900 and is then held itself. A sample at 1100 writes 950 and then
            // itself. A sync sample at or before 1000 would instead drop the held one.
            if (hasPending) {
                val sync = sampleInfo.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME != 0
                if (!(sync && nanos <= startAtNanos)) write(pending!!, pendingInfo)
                hasPending = false
            }
            if (nanos < startAtNanos) {
                // The current buffer and info become the pending pair, and the old pending pair is
                // reused for the next read.
                sample = pending.also { pending = buffer }
                sampleInfo = pendingInfo.also { pendingInfo = sampleInfo }
                hasPending = true
                continue
            }
            write(buffer, sampleInfo)
            return nanos
        }
    }

    /**
     * Queues the PCM of [decoder] up to [nanos] after the start (a track fed by a surface gets its
     * frames drawn instead); the end of the source or of the track ends the input.
     */
    fun processUntil(nanos: Long) {
        val source = decoder ?: return
        if (!encoding) return
        // nanos counts from the track start, so the source is read up to startAtNanos + nanos; for
        // example, a start of 2 s and nanos of 1 s read up to the 3 s point.
        while (!inputEnded && queuedNanos < startAtNanos + nanos) {
            val more = source.pullNextRawData { info, data -> queuePcm(source, info.presentationTimeUs * 1000, data) }
            if (!more && !inputEnded) queueEndOfInput()
        }
    }

    private fun queuePcm(source: MediaDecoder, timeNanos: Long, data: ByteArray) {
        val format = source.streamingFormat()
        val sampleRate = format.getIntOr(MediaFormat.KEY_SAMPLE_RATE, AudioTranscoder.sampleRate)
        // Two bytes per sample for each channel, so stereo PCM has 4-byte frames.
        val frameSize = 2 * format.getIntOr(MediaFormat.KEY_CHANNEL_COUNT, AudioTranscoder.channelCount)
        val endIndex = PcmAudioData.convertIndex(endAtNanos, sampleRate)
        var index = PcmAudioData.convertIndex(timeNanos, sampleRate)
        var offset = 0
        // A chunk that begins before the start loses its leading frames. At 48000 Hz, a chunk at
        // 0.9 s with the start at 1 s skips 4800 frames, which is 19200 bytes in stereo, and it
        // never skips more than the chunk holds.
        if (timeNanos < startAtNanos) {
            val skipped = PcmAudioData.convertIndex(startAtNanos, sampleRate) - index
            offset = (skipped * frameSize).coerceAtMost(data.size.toLong()).toInt()
            index += skipped
        }
        while (offset < data.size && !inputEnded) {
            val inputIndex = codec.dequeueInputBuffer(TIMEOUT_US)
            if (inputIndex < 0) continue
            val buffer = codec.getInputBuffer(inputIndex)!!
            buffer.clear()
            // Whole frames only, capped by the data left and by the frames before the end; for
            // example, 4098 free bytes with 4-byte frames take 4096.
            val size = minOf(buffer.remaining() / frameSize * frameSize, data.size - offset)
                .coerceAtMost(((endIndex - index) * frameSize).coerceAtLeast(0L).toInt())
            buffer.put(data, offset, size)
            val nanos = PcmAudioData.indexToTime(index, sampleRate)
            offset += size
            index += size / frameSize
            // The buffer that reaches endIndex carries the end-of-stream flag, so no separate end
            // buffer is queued after it.
            inputEnded = index >= endIndex
            codec.queueInputBuffer(
                inputIndex, 0, size, (nanos - startAtNanos) / 1000,
                if (inputEnded) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0
            )
            queuedNanos = PcmAudioData.indexToTime(index, sampleRate)
        }
    }

    /**
     * Waits as long as needed for an input buffer, then queues an empty end-of-stream buffer
     * stamped with the queued time after the start, never below zero.
     */
    private fun queueEndOfInput() {
        inputEnded = true
        var inputIndex: Int
        do {
            inputIndex = codec.dequeueInputBuffer(TIMEOUT_US)
        } while (inputIndex < 0)
        codec.queueInputBuffer(inputIndex, 0, 0, maxOf(queuedNanos - startAtNanos, 0L) / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
    }

    /**
     * Ends the input of an encoding track, after the rest of the source up to the end, and waits
     * until the codec has given its last sample.
     */
    fun signalEndOfInput() {
        // A track that is not encoding has no codec input and no drain thread, so the held-back
        // sample is written and the track is marked finished.
        if (!encoding) {
            if (hasPending) write(pending!!, pendingInfo)
            hasPending = false
            finished = true
            return
        }
        if (decoder == null) {
            if (!inputEnded) codec.signalEndOfInputStream()
            inputEnded = true
        } else {
            processUntil(endAtNanos - startAtNanos)
            if (!inputEnded) queueEndOfInput()
        }
        // Blocks until the drain thread has written the end-of-stream sample and left its loop.
        drainThread.valueIfCreated?.join()
    }

    /** Writes what [codec] encodes; samples wait until the muxer has started. */
    private fun drain(loop: Looper) {
        val info = MediaCodec.BufferInfo()
        while (loop.running && !finished) {
            // Once the track's format is known, output waits for the muxer to start, which happens
            // when every registered track has been added.
            if (trackIndex != -1 && !muxer.isStarted()) {
                Thread.sleep(1)
                continue
            }
            val index = codec.dequeueOutputBuffer(info, TIMEOUT_US)
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                trackIndex = muxer.addTrack(codec.outputFormat)
            } else if (index >= 0) {
                // Codec config buffers are skipped; the muxer gets that data through the output
                // format given to addTrack.
                if (info.size > 0 && info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                    codec.getOutputBuffer(index)?.let { write(it, info) }
                }
                codec.releaseOutputBuffer(index, false)
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) finished = true
            }
        }
    }

    private fun write(buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        // Empty buffers, such as a bare end-of-stream one, are never written.
        if (info.size <= 0) return
        buffer.position(info.offset)
        buffer.limit(info.offset + info.size)
        muxer.writeSample(trackIndex, buffer, info)
        writtenNanos = info.presentationTimeUs * 1000
    }

    /** Ends a track still encoding, then releases the codec and the source. */
    fun release() {
        if (encoding && !finished) signalEndOfInput()
        drainThread.valueIfCreated?.terminateSync()
        if (encoding) {
            try {
                // A codec in an error or released state throws here; the error is printed so that
                // the codec and the source are still released.
                codec.stop()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
        codec.release()
        decoder?.release()
    }

    companion object {
        private const val TIMEOUT_US = 10_000L
    }
}
