/*
 * Wraps MediaMuxer to write encoded tracks to a content Uri. Encoders are registered first with
 * addEncoder, and each one then calls addTrack. The muxer starts once the number of added tracks
 * reaches the number of registered encoders. Samples go through writeSample. finish stops the
 * muxer and, if writing went to a temp file, copies that file to the Uri.
 */
package app.audio

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import android.os.Build
import android.util.Log
import app.layout.UriPathResolver
import app.sdkcore.SdkContext
import audio.UriStreams
import image.codec.StreamCopier
import java.io.File
import java.nio.ByteBuffer

class Muxer(val outputUri: Uri, containerFormat: Int = MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4) {
	private val muxer: MediaMuxer
	val encoders = arrayListOf<MuxerTrack>()
	private var addedTracks = 0
	@Volatile private var started = false
	private var tempFile: File? = null

	init {
		// From API 26 the muxer writes straight to a file descriptor. Older versions need a file
		// path and fall back to a temp file, which finish copies over.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			muxer = MediaMuxer(UriStreams.openFileDescriptor(outputUri)!!, containerFormat)
		} else {
			val realPath = UriPathResolver.getRealPath(SdkContext.getContext(), outputUri)
			if (realPath != null) {
				File(realPath).delete()
				muxer = MediaMuxer(realPath, containerFormat)
			} else {
				Log.e("MediaMuxer", "No write permission. The copy mode is active now and export needs more time.")
				tempFile = File.createTempFile("video_", null)
				muxer = MediaMuxer(tempFile!!.path, containerFormat)
			}
		}
	}

	@Synchronized
	fun addTrack(mediaFormat: MediaFormat): Int {
		try {
			val index = muxer.addTrack(mediaFormat)
			addedTracks++
			if (addedTracks == encoders.size) {
				muxer.start()
				started = true
			}
			return index
		} catch (e: IllegalStateException) {
			throw IllegalStateException()
		}
	}

	fun isStarted(): Boolean {
		return started
	}

	fun finish() {
		try {
			muxer.stop()
			muxer.release()
			tempFile?.let { file ->
				UriStreams.openOutputStream(outputUri).use { outputStream ->
					file.inputStream().use { inputStream ->
						StreamCopier.copy(inputStream, outputStream)
					}
				}
				file.delete()
			}
		} catch (e: Exception) {
			// Failures while finishing the export are passed on to the caller
			throw IllegalStateException(e)
		}
	}

	fun writeSample(trackIndex: Int, byteBuf: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
		try {
			muxer.writeSampleData(trackIndex, byteBuf, bufferInfo)
		} catch (e: Exception) {
			e.printStackTrace()
			throw IllegalStateException()
		}
	}

	fun addEncoder(encoder: MuxerTrack) {
		encoders.add(encoder)
	}

	/**
	 * The orientation hint must be set before the muxer starts, which means before the last
	 * addTrack.
	 */
	fun setOrientation(orientation: Int) {
		muxer.setOrientationHint(orientation)
	}
}
