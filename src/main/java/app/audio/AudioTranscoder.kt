/*
 * Encodes PCM audio read from an AudioCompositionPCMData with a codec and writes the result to a
 * muxer track, using two worker threads. The decoder thread fills codec input buffers until the
 * written time reaches the seek target, then sleeps until seekTo raises it. The encoder thread
 * drains codec output into the muxer. start must come first, because it starts the codec and
 * creates both threads. seekTo and cancel change shared state under the same lock the decoder
 * thread rechecks before it waits, and finish stops the encoder loop and then releases the codec
 * and the PCM source.
 */
package app.audio

import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaFormat
import android.util.Log
import utils.AudioBuffers
import app.layout.ResettableLazy
import app.layout.LoopThread
import app.layout.Looper
import app.layout.PcmAudioData
import pcm.BufferCache as ReusableBuffer
import app.layout.TimeUnitConverter
import app.time.getIntOr
import audio.AudioCodec
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat
import ly.img.android.pesdk.backend.decoder.media.OutputBufferCompat
import ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class AudioTranscoder(
    val stateHandler: StateHandler,
    val muxer: Muxer,
    private val codec: AudioCodec,
    val startAtNanosecond: Long = 0,
    val endAtNanosecond: Long = Long.MAX_VALUE
) : MuxerTrack {

    companion object {
        const val ZERO_TIME = 0L;

        /**
         * These are fallbacks, used only when the codec format lacks the matching key; they are
         * mutable and shared by every instance.
         */
        @JvmField
        var sampleRate = 44100;

        @JvmField
        var channelCount = 2;

        @JvmField
        var channelMask = AudioFormat.CHANNEL_IN_STEREO;
    }

    private var encoderFinished = false

    var endOfStreamSent = false

    var stopRequested = false

    @Volatile
    private var cancelled = false

    @Volatile
    private var decodeStopped = false

    private var seekNanos = ZERO_TIME

    /**
     * Stays -1 until the encoder thread sees its first output buffer.
     */
    var encodedTimeNanos = -1L

    /**
     * Stays -1 until the codec reports its output format and the muxer adds the track;
     * drainEncoder uses this to tell whether a track exists yet.
     */
    var audioTrackIndex = -1;
    var format = codec.format;

    var bufferInfo = MediaCodec.BufferInfo()
    var sourceSampleRate = format.getIntOr(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
    var sourceChannelCount = format.getIntOr(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
    val sourceChannelMask = format.getIntOr(MediaFormat.KEY_CHANNEL_MASK, channelMask);

    var pcmBuffer = ReusableBuffer<ShortArray>();
    var outputBuffers = OutputBufferCompat(codec)
    val inputBuffer: InputBufferCompat by lazy {
        InputBufferCompat(codec)
    }

    /**
     * Despite the name, this holds an index: it starts from convertIndex, is passed to readData as
     * startIndex and replaced by its return value, and is turned back into time with indexToTime.
     */
    var decodeTimeNanos = PcmAudioData.convertIndex(
        timeInNanoseconds = startAtNanosecond,
        sampleRate = sourceSampleRate,
    );
    private val lock = ReentrantLock();
    val pcmSource = AudioCompositionPCMData(stateHandler = stateHandler, autoPreBuffer = false)

    /**
     * Built lazily so no thread exists before start; seekTo and cancel only reach it once it has
     * been created.
     */
    private val decoderThread = ResettableLazy() {
        LoopThread("Decoder ${System.nanoTime()}") { thread ->
            while (thread.running && !decodeStopped) {
                // On no progress, it retries under the lock and waits with the lock let go, so
                // seekTo and cancel can reach it; a wake between the two is kept for the wait.
                // Once cancelled, it stops for good.
                if (!encodeChunk(seekNanos, false)) {
                    lock.withLock {
                        if (!encodeChunk(seekNanos, false)) {
                            if (cancelled) {
                                decodeStopped = true
                            } else {
                                // withLock unlocks when its block ends, so the lock must be held
                                // again here even if the wait throws; the finally restores it.
                                lock.unlock(); try { thread.waitForWork() } finally { lock.lock() }
                            }
                        }
                    }
                }
            }
        }
    }


    private val encoderThread = ResettableLazy() {
        LoopThread("Encoder ${System.nanoTime()}") { thread ->
            drainEncoder(thread);
        }
    }

    init {
        muxer.addEncoder(this);
    }

    /**
     * Holds the end time of the last queued chunk; because it starts at startAtNanosecond, the
     * first chunk is stamped at time zero.
     */
    var writtenNanos = startAtNanosecond

    /**
     * Moves the decoder's target; the decoder keeps feeding input while writtenNanos is below it.
     * Before start there is no decoder thread, so nothing is woken.
     */
    fun seekTo(nanos: Long) {
        lock.withLock {
            seekNanos = nanos;
            decoderThread.valueIfCreated?.wake();
        };
    }

    /**
     * Queues at most one input buffer of PCM and returns whether writtenNanos is still below
     * maxTime, which drives the decoder loop. Once the encoder has seen end-of-stream it returns
     * false at once. Exceptions are printed and swallowed, so a failed chunk still reports
     * progress from the old writtenNanos.
     */
    private fun encodeChunk(maxTime: Long = Long.MAX_VALUE, sendEndOfStream: Boolean = false): Boolean {
        if (encoderFinished) return false
        try {
            val index = codec.dequeueInput(500000L)
            if (index >= 0) {
                inputBuffer[index]
                    ?.order(AudioSource.PCM_BYTE_ORDER)
                    ?.asShortBuffer()
                    ?.run {
                        clear()

                        val inputDataSize = capacity()

                        // reuse the previous array while its size still matches, otherwise drop it and allocate a new one
                        var pcmData = pcmBuffer.let {
                            val keepOld = it.value?.size == inputDataSize
                            it.entry.valid = keepOld
                            if (keepOld) {
                                it.value?.let { AudioBuffers.clear(it) }
                            }
                            (if (it.entry.valid) it.value else null) ?: run {
                                it.value?.let { pcmBuffer.onRelease(it) }
                                ShortArray(inputDataSize)
                            }.let { pcmBuffer.value = it; it }
                        }
                        decodeTimeNanos = pcmSource.readData(
                            buffer = pcmData,
                            startIndex = decodeTimeNanos,
                            destinationSampleRate = sourceSampleRate,
                            destinationOutputChannelCount = sourceChannelCount
                        )
                        // Rewinds the short view after the copy; the queued size is pcmData.size *
                        // 2 because each short is two bytes, e.g. 4096 shorts are queued as 8192
                        // bytes.
                        put(pcmData).position(0)
                        val nanos = PcmAudioData.indexToTime(decodeTimeNanos, sourceSampleRate)
                        val flags = if (nanos >= endAtNanosecond) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0;
                        // The timestamp is the chunk's start relative to startAtNanosecond, read
                        // before writtenNanos moves on: with a start of 500000000 ns and a
                        // writtenNanos of 1500000000 ns, the chunk is stamped 1000000
                        // microseconds.
                        codec.queueInput(
                            index, 0, pcmData.size * 2,
                            TimeUnitConverter.convert(writtenNanos - startAtNanosecond, TimeUnit.NANOSECONDS, TimeUnit.MICROSECONDS),
                            flags
                        )

                        writtenNanos = nanos;
                    }
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }

        val hasMore = writtenNanos < maxTime;
        // endOfStreamSent keeps cancel from signalling end-of-stream a second time.
        if (sendEndOfStream && !hasMore) {
            endOfStreamSent = true;
            codec.signalEndOfStream()
        }
        return hasMore;
    }

    private fun drainEncoder(s: Looper) {
        while (s.running && !encoderFinished) {
            // Once a track exists, samples wait until the muxer reports it has started, polling
            // every millisecond; while the index is still -1, the loop keeps dequeuing so the
            // format change that adds the track can arrive.
            if (!muxer.isStarted() && audioTrackIndex != -1) {
                Thread.sleep(1);
                continue;
            }
            // A zero timeout makes this loop poll without blocking.
            val encoderStatus = codec.dequeueOutput(bufferInfo, 0L)
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // stopRequested, set by finish, ends the loop only when no output is waiting, so
                // output that is already available is drained first.
                if (stopRequested) {
                    s.running = false;
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // ignored
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                audioTrackIndex = muxer.addTrack(codec.nativeCodec().outputFormat);
            } else if (encoderStatus < 0) {
                Log.w("Encoder", "unexpected result from audioEncoder.dequeueOutputBuffer: $encoderStatus")
            } else {
                val encodedBuffer = outputBuffers.get(encoderStatus)
                    ?: throw RuntimeException("EncoderOutputBuffer $encoderStatus was null.")

                bufferInfo.let {
                    // Converts microseconds to nanoseconds and adds 999, giving the last
                    // nanosecond of that microsecond: 1000 microseconds become 1000999 ns.
                    encodedTimeNanos = it.presentationTimeUs * 1000 + 999;
                    // Codec-config buffers are released without being written, and empty buffers
                    // are skipped.
                    if (it.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                    } else if (it.size != 0) {
                        encodedBuffer.position(it.offset)
                        encodedBuffer.limit(it.offset + it.size)

                        muxer.writeSample(audioTrackIndex, encodedBuffer, bufferInfo);
                    }
                }
                codec.releaseOutput(encoderStatus, false);
                // bufferInfo still holds this buffer's flags after the release, so end-of-stream
                // here ends the loop and makes later encodeChunk calls return false.
                if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                    encoderFinished = true;
                }
            }
        }
    }

    private fun release() {
        codec.stop()
        codec.release()

        pcmSource.release();
    }

    /**
     * Sets cancelled under the lock so the decoder sees it before it waits, then stops the decoder
     * thread if one exists. It then signals end-of-stream unless the encoder has already finished
     * or the signal was already sent, so the encoder thread can reach its end.
     */
    fun cancel() {
        lock.withLock {
            cancelled = true
        }
        decoderThread.ifInitialized { it.terminateSync(false) }
        if (!encoderFinished && !endOfStreamSent) {
            try {
                codec.signalEndOfStream()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun start() {
        codec.start();
        decoderThread.value.start();
        encoderThread.value.start();
    }

    fun finish() {
        // Does nothing before start; otherwise the encoder loop is asked to stop, and release runs
        // only after terminateSync returns.
        if (encoderThread.isInitialized) {
            stopRequested = true
            encoderThread.ifInitialized {
                it.terminateSync(false)
                release()
            };
        }
    }

}
