/*
 * Output side of the muxer package: a sink contract, plus openFile, whose "rw" mode opens an
 * existing file without truncating it.
 */
package media.muxer

import android.media.MediaCodec
import android.media.MediaFormat
import java.io.RandomAccessFile
import java.nio.ByteBuffer

/**
 * A container that encoded tracks are written into: the tracks are added, then it is started,
 * gets the samples of its tracks, and is stopped; release frees it.
 */
interface MediaSink {
    fun addTrack(mediaFormat: MediaFormat): Int
    fun start()
    /**
     * bufferInfo gives the offset, size, presentation time and flags of the sample inside
     * byteBuffer.
     */
    fun writeSample(trackIndex: Int, byteBuffer: ByteBuffer, bufferInfo: MediaCodec.BufferInfo)
    fun stop()
    fun release()
}

/** Opens the file at [path] for reading and writing (created if missing); its fd serves android.system.Os calls. */
fun openFile(path: String): RandomAccessFile = RandomAccessFile(path, "rw")
