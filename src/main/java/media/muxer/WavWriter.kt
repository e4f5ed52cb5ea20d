/*
 * Writes one audio track to a WAV file through raw file-descriptor calls. addTrack records channel
 * count and sample rate before start. start empties the file and leaves room for a 44-byte header.
 * writeSample appends raw bytes after that gap. stop seeks back, fills the gap with a PCM header
 * sized from the final file offset, and closes the file. The started flag and trackIndex enforce
 * this order.
 */
package media.muxer

import android.media.MediaCodec
import android.media.MediaFormat
import android.system.Os
import android.system.OsConstants
import java.nio.ByteBuffer
import java.nio.ByteOrder

class WavWriter(
    path: String,
    private val frameSize: Int
): MediaSink {

    private val file = openFile(path)
    /**
     * -1 means no track yet; addTrack sets it to 0, the only index writeSample then accepts.
     */
    private var trackIndex: Int = -1

    private var channels: Int = 0
    private var sampleRate: Int = 0

    private var started = false

    override fun writeSample(
        trackIndex: Int, byteBuffer: ByteBuffer,
        bufferInfo: MediaCodec.BufferInfo
    ) {
        if (!started) {
            throw IllegalStateException("Container not started")
        } else if (this.trackIndex < 0) {
            throw IllegalStateException("No track has been added")
        } else if (this.trackIndex != trackIndex) {
            throw IllegalStateException("Invalid track: $trackIndex")
        }
        // Writes the buffer's remaining bytes at the descriptor's current offset; bufferInfo's
        // offset and size are not used.
        Os.write(file.fd, byteBuffer)
    }

    override fun addTrack(mediaFormat: MediaFormat): Int {
        if (started) {
            throw IllegalStateException("Container already started")
        } else if (trackIndex >= 0) {
            throw IllegalStateException("Track already added")
        }
        trackIndex = 0
        channels = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        return trackIndex
    }

    private fun buildHeader(fileSize: Long): ByteBuffer {
        val headerBuffer = ByteBuffer.allocate(HEADER_SIZE)
        headerBuffer.order(ByteOrder.LITTLE_ENDIAN)
        // Sizes come from the final file offset: RIFF size leaves out the 8-byte tag and size
        // field, and data size leaves out the 44-byte header. For example, fileSize 1044 gives
        // 1036 and 1000. Files of Int.MAX_VALUE bytes or more get 0 for both.
        val (riffSize, dataSize) = when {
            fileSize >= Integer.MAX_VALUE -> 0 to 0
            else -> fileSize.toInt().let {
                (it - 8) to (it - 44)
            }
        }
        headerBuffer.put(RIFF_TAG)
        headerBuffer.putInt(riffSize)

        headerBuffer.put(WAVE_TAG)

        headerBuffer.put(FMT_TAG)
        headerBuffer.putInt(16)
        headerBuffer.putShort(1)
        headerBuffer.putShort(channels.toShort())
        headerBuffer.putInt(sampleRate)
        // Byte rate is sample rate times bytes per frame, e.g. 44100 × 4 = 176400.
        headerBuffer.putInt(sampleRate * frameSize)
        headerBuffer.putShort(frameSize.toShort())
        // Bits per sample is bytes per frame divided by channels, times 8, e.g. 4 / 2 × 8 = 16.
        headerBuffer.putShort((frameSize / channels * 8).toShort())

        headerBuffer.put(DATA_TAG)
        headerBuffer.putInt(dataSize)

        // flip sets the limit to the 44 bytes just put, so Os.write sends the whole header from
        // the start.
        headerBuffer.flip()
        return headerBuffer
    }

    override fun release() {
        // Only a started writer is stopped, so release after stop does not throw.
        if (started)
            stop()
    }

    override fun start() {
        if (started) {
            throw IllegalStateException("Container already started")
        }
        // Truncation drops earlier content; seeking past the end reserves the header area, which
        // the first sample write or stop fills.
        Os.ftruncate(file.fd, 0L)
        Os.lseek(file.fd, HEADER_SIZE.toLong(), OsConstants.SEEK_SET)
        started = true
    }

    override fun stop() {
        if (!started) {
            throw IllegalStateException("Container not started")
        }
        started = false
        // With no track added, writeSample always threw, so nothing was written and no header is
        // added.
        if (trackIndex >= 0) {
            // After the last write the current offset equals the file size.
            val fileSize = Os.lseek(file.fd, 0L, OsConstants.SEEK_CUR)
            val headerBuffer = buildHeader(fileSize)
            Os.lseek(file.fd, 0L, OsConstants.SEEK_SET)
            Os.write(file.fd, headerBuffer)
        }
        file.close()
    }

    private companion object {

        /**
         * 12 bytes of RIFF header, 24 of fmt chunk, 8 of data chunk header.
         */
        const val HEADER_SIZE = 0x2C

        val RIFF_TAG = byteArrayOf(0x52, 0x49, 0x46, 0x46) // RIFF
        val WAVE_TAG = byteArrayOf(0x57, 0x41, 0x56, 0x45) // WAVE
        val FMT_TAG = byteArrayOf(0x66, 0x6D, 0x74, 0x20) // fmt[space]
        val DATA_TAG = byteArrayOf(0x64, 0x61, 0x74, 0x61) // data

    }

}
