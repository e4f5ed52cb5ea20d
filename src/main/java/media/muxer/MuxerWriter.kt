/*
 * Adapts Android's MediaMuxer to the MediaSink interface by forwarding each call unchanged to one
 * muxer opened on the given path and container format.
 */
package media.muxer

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import java.nio.ByteBuffer

@Suppress("unused")
class MuxerWriter(
    path: String,
    containerFormat: Int
): MediaSink {

    private val muxer = MediaMuxer(path, containerFormat)

    override fun writeSample(
        trackIndex: Int, byteBuffer: ByteBuffer,
        bufferInfo: MediaCodec.BufferInfo
    )
    {
        muxer.writeSampleData(
            trackIndex,
            byteBuffer,
            bufferInfo
        )
    }

    override fun addTrack(mediaFormat: MediaFormat): Int {
        // Returns the muxer's own track index, which later writeSample calls must pass back.
        return muxer.addTrack(mediaFormat)
    }

    override fun release() {
        muxer.release()
    }

    override fun start() {
        muxer.start()
    }

    override fun stop() {
        muxer.stop()
    }

}
