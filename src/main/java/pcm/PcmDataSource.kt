/*
 * Contract for decoded audio sources read by frame index. For example, at 44100 Hz index 44100 is
 * one second in. A stereo buffer of 2048 shorts holds 1024 interleaved frames, so reading from
 * index 0 returns 1024.
 */
package pcm

/**
 * A stream of 16-bit PCM samples that can be read from any sample index, at the sample rate and
 * channel count the reader asks for.
 */
interface PcmDataSource {

    /**
     * Fills [buffer] with interleaved samples, starting at the frame [startIndex] of a stream at
     * [destinationSampleRate]; silence where there is nothing to play.
     *
     * @return the frame index that follows the last one written
     */
    fun readData(buffer: ShortArray, startIndex: Long, destinationSampleRate: Int, destinationOutputChannelCount: Int): Long

    /**
     * How much of the read-ahead buffer is decoded from [minIndex] on, from 0 (nothing) to 1 (full).
     */
    fun getBufferFillRate(startIndex: Long, minIndex: Long, destinationSampleRate: Int): Float

    fun release()
}
