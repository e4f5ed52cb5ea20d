/*
 * Reads decoded PCM from an AudioSource at any requested sample rate and channel count. readData
 * maps each destination frame to a fractional source frame and finds the Block that holds it
 * through blockAt. blockAt decodes forward, or seeks when the frame lies behind the kept blocks or
 * more than a second past the decoded end. The blocks, the end flag and the read position are
 * shared with the optional pre-buffer thread and are only touched under lock. Sample arrays of
 * dropped blocks go back to ArrayPool, and decodeNext offers them to the decoder again.
 */
package app.layout

import app.waveform.ChannelSelector
import app.waveform.SampleBuffer
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.audio.NativeAudioDecoder
import pcm.PcmDataSource
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The PCM samples of an [AudioSource], decoded on demand by a [NativeAudioDecoder] and read at any
 * sample rate and channel count. Decoded blocks are kept from a little before the last read on;
 * a read far from them seeks the decoder. With [autoPreBuffer] a thread keeps decoding
 * [PRE_BUFFER_NANOS] ahead of the last read.
 */
class PcmAudioData @JvmOverloads constructor(
    val audioSource: AudioSource,
    autoPreBuffer: Boolean = false
) : PcmDataSource {

    /**
     * One decoded output buffer: interleaved samples from the source frame [firstSample] on.
     */
    private class Block(val firstSample: Long, val samples: ShortArray, val channelCount: Int) {
        /**
         * Index of the last source frame: 2048 shorts of stereo starting at frame 1000 are 1024
         * frames, so 1000..2023.
         */
        val lastSample = firstSample + samples.size / channelCount - 1
        val channels = Array(channelCount) { SampleBuffer(samples, it, channelCount, NO_STEPS) }
    }

    private val lock = ReentrantLock()
    /**
     * Blocks in decode order. Only dropBlocks and the trimming in readData remove them, and the
     * removed arrays go to ArrayPool.
     */
    private val blocks = ArrayList<Block>()
    private var endOfStream = false
    private var lastReadSample = 0L

    /**
     * Created on first use. If the decoder can't be created, the value is null and every read
     * returns silence.
     */
    private val decoder = ResettableLazy<NativeAudioDecoder?>(release = { it?.release() }) {
        try {
            NativeAudioDecoder(audioSource)
        } catch (e: Exception) {
            // No audio track: the data reads as silence.
            e.printStackTrace()
            null
        }
    }

    /**
     * Declared after lock, blocks and decoder because the thread starts during construction, and
     * property initializers run in declaration order.
     */
    private val preBuffer: LoopThread? = if (autoPreBuffer) {
        LoopThread("PcmAudioData pre-buffer") { loop ->
            while (loop.isRunning) {
                // Under the lock, either finds 2 s decoded ahead of the last read (88200 frames at
                // 44100 Hz) or decodes one more block.
                val full = lock.withLock {
                    val decoder = decoder.value
                    if (decoder == null || endOfStream ||
                        decodedEnd() - lastReadSample >= convertIndex(PRE_BUFFER_NANOS, decoder.format.sampleRate)
                    ) true else {
                        decodeNext(decoder)
                        false
                    }
                }
                // Waits outside the lock, so readData and release aren't held up while this thread
                // sleeps.
                if (full) loop.waitForWork()
            }
        }.apply { start() }
    } else null

    private fun decodedEnd() = blocks.lastOrNull()?.let { it.lastSample + 1 } ?: 0L

    private fun decodeNext(decoder: NativeAudioDecoder): Block? {
        var block: Block? = null
        // Offers the decoder an array of the last block's size taken from ArrayPool. If the new
        // block doesn't hold that array, the array is put back.
        val recycled = blocks.lastOrNull()?.let { ArrayPool.obtain(it.samples.size) }
        val hasMore = decoder.pullNextShortData(buffer = recycled) { info, data ->
            info as NativeAudioDecoder.AudioBufferInfo
            block = Block(info.firstSampleIndex, data, info.channelCount).also { blocks.add(it) }
        }
        if (recycled != null && block?.samples !== recycled) ArrayPool.release(recycled)
        if (!hasMore) endOfStream = true
        return block
    }

    private fun dropBlocks() {
        blocks.forEach { ArrayPool.release(it.samples) }
        blocks.clear()
    }

    /**
     * The decoded block holding the source frame [sample], decoding or seeking to it first; null
     * where the stream has no such frame.
     */
    private fun blockAt(decoder: NativeAudioDecoder, sample: Long): Block? {
        if (sample < 0) return null
        blocks.firstOrNull { sample in it.firstSample..it.lastSample }?.let { return it }
        val sampleRate = decoder.format.sampleRate
        // Behind the kept blocks, or more than a second ahead of the decoded part: seek.
        if (sample < (blocks.firstOrNull()?.firstSample ?: 0L) || sample > decodedEnd() + sampleRate) {
            // A seek starts a new run of blocks. At 44100 Hz with 88200 frames decoded, frame
            // 140000 lies past 132300 and seeks, while frame 120000 decodes forward.
            dropBlocks()
            endOfStream = false
            decoder.seekTo(TimeUnitConverter.convert(indexToTime(sample, sampleRate), TimeUnit.NANOSECONDS, TimeUnit.MICROSECONDS))
        } else if (endOfStream) {
            return null
        }
        // Decoding continues until a block covers the frame. A block that starts after the frame,
        // such as when a seek landed late, yields null, and so does reaching the end.
        while (!endOfStream) {
            val block = decodeNext(decoder) ?: continue
            if (sample < block.firstSample) return null
            if (sample <= block.lastSample) return block
        }
        return null
    }

    override fun readData(buffer: ShortArray, startIndex: Long, destinationSampleRate: Int, destinationOutputChannelCount: Int): Long {
        val frames = buffer.size / destinationOutputChannelCount
        lock.withLock {
            val decoder = decoder.value
            if (decoder == null) {
                buffer.fill(0)
            } else {
                var block: Block? = null
                // frame and readers are rebuilt only when the source channel count changes.
                var frame = ShortArray(0)
                var readers: (Int) -> Short = { 0 }
                for (i in 0 until frames) {
                    // The exact source position, e.g. frame 100 at 22050 Hz of a 44100 Hz source is 200.0.
                    val position = (startIndex + i).toDouble() * decoder.format.sampleRate / destinationSampleRate
                    val sample = Math.floor(position).toLong()
                    // The previous frame's block is reused while it still covers this frame, so
                    // blockAt runs about once per block.
                    if (block == null || sample !in block.firstSample..block.lastSample) {
                        block = blockAt(decoder, sample)
                    }
                    val out = i * destinationOutputChannelCount
                    if (block == null) {
                        // Frames with no decoded data are written as zeros.
                        buffer.fill(0, out, out + destinationOutputChannelCount)
                        continue
                    }
                    if (frame.size != block.channelCount) {
                        frame = ShortArray(block.channelCount)
                        readers = ChannelSelector(frame, block.channelCount).readers(destinationOutputChannelCount)
                    }
                    // Offset of the exact position inside the block: position 200.5 in a block
                    // starting at frame 150 gives 50.5.
                    val x = (position - block.firstSample).toFloat()
                    for (c in 0 until block.channelCount) frame[c] = block.channels[c].sampleAt(x)
                    for (c in 0 until destinationOutputChannelCount) buffer[out + c] = readers(c)
                }
                // Source frame just past this read. For example, 1024 frames from 0 at 48000 Hz
                // take 21333333 ns, which at 44100 Hz is frame 940.
                lastReadSample = convertIndex(indexToTime(startIndex + frames, destinationSampleRate), decoder.format.sampleRate)
                // Keep half a second behind the read position for small steps back.
                val keepFrom = lastReadSample - decoder.format.sampleRate / 2
                // Removes blocks that end before keepFrom (66150 when the read reaches 88200 at
                // 44100 Hz), but always keeps the newest block.
                while (blocks.size > 1 && blocks[0].lastSample < keepFrom) ArrayPool.release(blocks.removeAt(0).samples)
            }
        }
        preBuffer?.wake()
        return startIndex + frames
    }

    override fun getBufferFillRate(startIndex: Long, minIndex: Long, destinationSampleRate: Int): Float = lock.withLock {
        val decoder = decoder.value
        if (decoder == null || endOfStream) return 1f
        val sampleRate = decoder.format.sampleRate
        // Share of the 2 s pre-buffer that is decoded past minIndex, clamped to 0..1. From frame 0
        // at 44100 Hz with 44100 frames decoded, the share is 0.5.
        val from = convertIndex(indexToTime(minIndex, destinationSampleRate), sampleRate)
        ((decodedEnd() - from).toFloat() / convertIndex(PRE_BUFFER_NANOS, sampleRate)).coerceIn(0f, 1f)
    }

    override fun release() {
        preBuffer?.quit()
        // Blocks and decoder are cleared under the lock, so this can't overlap a decode step on
        // the pre-buffer thread.
        lock.withLock {
            dropBlocks()
            decoder.reset()
        }
    }

    /**
     * sampleCount rounds up. 1 ms at 44100 Hz is 44.1 frames; convertIndex gives 44, whose time of
     * 997732 ns falls short, so the count becomes 45.
     */
    companion object {
        const val PRE_BUFFER_NANOS = 2_000_000_000L
        /**
         * The conversions split values into whole seconds and a remainder, so multiplying by the
         * rate stays within Long range. Multiplying directly by 44100 would overflow beyond about
         * 58 hours. For example, 2.5 s at 44100 Hz is 88200 + 22050 = 110250.
         */
        private const val NANOS_PER_SECOND = 1_000_000_000L
        private val NO_STEPS = FloatArray(0)

        /**
         * The frame index at [sampleRate] of a time in nanoseconds, rounded toward zero: 0.5 s at
         * 44100 Hz is 22050.
         */
        @JvmStatic
        fun convertIndex(timeInNanoseconds: Long, sampleRate: Int): Long =
            timeInNanoseconds / NANOS_PER_SECOND * sampleRate + timeInNanoseconds % NANOS_PER_SECOND * sampleRate / NANOS_PER_SECOND

        /**
         * The time in nanoseconds of a frame index at [sampleRate]: 22050 at 44100 Hz is 0.5 s.
         */
        @JvmStatic
        fun indexToTime(index: Long, sampleRate: Int): Long =
            index / sampleRate * NANOS_PER_SECOND + index % sampleRate * NANOS_PER_SECOND / sampleRate

        /**
         * The play time of [bytes] of 16-bit samples with [channelCount] channels.
         */
        @JvmStatic
        fun bytesToTime(bytes: Int, sampleRate: Int, channelCount: Int): Long =
            indexToTime(bytes / 2L / channelCount, sampleRate)

        /**
         * How many frames at [sampleRate] it takes to cover [timeInNanoseconds], rounded up.
         */
        @JvmStatic
        fun sampleCount(timeInNanoseconds: Long, sampleRate: Int): Long =
            convertIndex(timeInNanoseconds, sampleRate) + if (indexToTime(convertIndex(timeInNanoseconds, sampleRate), sampleRate) < timeInNanoseconds) 1 else 0
    }
}
