/*
 * Exports a video either by re-encoding rendered frames or by passing source samples through for a
 * plain trim. The constructor picks an encoder config, creates the Muxer and wraps the codec's
 * input surface in an EglCore. It also builds a TrackEncoder for video and, if the source has
 * audio, one for audio. In encoding mode each addFrame draws a layer onto that surface, stamps its
 * time and swaps it to the encoder; in fast trim mode addFrame does nothing. finish signals end of
 * input and tears everything down in order.
 */
package app.audio

import android.graphics.Matrix
import android.media.MediaMuxer
import android.net.Uri
import android.opengl.GLES20
import audio.AudioEncoderWrapper
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.audio.NativeAudioDecoder
import ly.img.android.pesdk.backend.decoder.video.NativeVideoDecoder
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import gl.quad.GlRect
import gl.quad.Viewport
import media.encoder.CodecUtils.VideoEncoder
import programs.GlProgramShapeDraw as GlRenderer
import render.surface.BaseLayer
import java.io.IOException
import kotlin.math.max
import kotlin.math.roundToLong

class VideoExporter(
	sourceVideo: VideoSource? = null,
	private var outputUri: Uri,
	private var rotation: Int = 0,
	private var width: Int = 1280,
	private var height: Int = 720,
	private var frameRate: Int = 30,
	private var bitRate: Int,
	private var mimeType: String = MIME_TYPE_AVC,
	private var containerFormat: Int = MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4,
	private var startAtNanos: Long,
	private var endAtNanos: Long,
	private var iFrameIntervalSeconds: Int = DEFAULT_I_FRAME_INTERVAL,
	private val fastTrimMode: Boolean = false,
	exportMuted: Boolean = false,
	private var allowMetaTagRotation: Boolean = false
) : FrameSink {
	private lateinit var muxer: Muxer
	private lateinit var eglCore: EglCore
	private lateinit var videoTrack: TrackEncoder
	private var audioTrack: TrackEncoder? = null
	var currentTimeUs: Long = 0L
	private var frameCount = 0
	private val imageRenderer: GlRenderer by lazy {
		GlRenderer()
	}

	private val glRenderer: Viewport by lazy {
		Viewport()
	}

	private val overlayRenderer: GlRect by lazy {
		GlRect()
	}

	override fun release() {
		eglCore.makeCurrent()
		GLES20.glViewport(0, 0, glRenderer.width, glRenderer.height)
	}

	override fun clearFrame() {
		eglCore.flush()
		GLES20.glClearColor(0f, 0f, 0f, 1f)
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
		GLES20.glViewport(0, 0, glRenderer.width, glRenderer.height)
	}

	/**
	 * Tracks are released before the muxer is finished. EglCore goes last, and its release also
	 * releases the codec input surface.
	 */
	private fun destroy() {
		videoTrack.release()
		audioTrack?.release()
		muxer.finish()
		eglCore.release()
	}

	override fun isFastTrimMode(): Boolean = fastTrimMode
	override fun getPresentationTime(): Long {
		try {
			// Audio is queried with the end bound raised by 100_000. With no audio track its side
			// is -1, and the result never drops below -1.
			return max(
				videoTrack.presentationTime(endAtNanos), audioTrack?.presentationTime(endAtNanos + 100_000) ?: -1L
			).coerceAtLeast(-1L)
		} catch (e: IllegalStateException) {
			throw IllegalStateException()
		}
	}

	override fun finish() {
		videoTrack.signalEndOfInput()
		destroy()
	}

	override fun addFrame(texture: BaseLayer, timeUs: Long) {
		// In fast trim mode the tracks were started in passthrough, so rendered frames are not
		// drawn.
		if (fastTrimMode) return
		// A negative time is derived from the frame count: at frameRate 30, frame 3 gives about
		// 100,000,000.
		currentTimeUs = if (timeUs < 0L) {
			(1000_000_000L.toFloat() / frameRate * frameCount).roundToLong()
		} else {
			timeUs
		}
		// Audio is advanced to this frame's time before the frame is drawn.
		audioTrack?.processUntil(currentTimeUs)
		if (rotation == 0) {
			imageRenderer.useProgram()
			imageRenderer.setTexture(texture)
			imageRenderer.draw()
		} else {
			// The unit rectangle is turned by minus rotation degrees around its center (0.5, 0.5).
			overlayRenderer.setShape(MultiRect.obtainRect(0f, 0f, 1f, 1f), Matrix().apply { setRotate(-rotation.toFloat(), 0.5f, 0.5f) })
			overlayRenderer.enable(imageRenderer)
			imageRenderer.setTexture(texture)
			overlayRenderer.draw()
			overlayRenderer.disable()
		}
		eglCore.setPresentationTime(currentTimeUs)
		frameCount++
		eglCore.swapBuffers()
	}

	init {
		val audioSource = if (exportMuted || sourceVideo == null) null else try {
			AudioSource.create(sourceVideo)
		} catch (e: Exception) {
			e.printStackTrace()
			null // If error, null allows continuing without audio track
		}
		val nativeVideoDecoder =
			if (isFastTrimMode() && sourceVideo != null) try {
				// Seeks to startAtNanos divided by 1000, so 2,000,000,000 becomes 2,000,000.
				NativeVideoDecoder(sourceVideo).apply { seekTo(startAtNanos / 1000, 0) }
			} catch (e: Exception) {
				e.printStackTrace()
				null
			}
			else null

		try {
			muxer = Muxer(outputUri, containerFormat)
		} catch (e: IOException) {
			throw RuntimeException("MediaMuxer creation failed", e)
		}

		val cfg = VideoEncoder.selectConfig(width, height, bitRate, frameRate, iFrameIntervalSeconds, mimeType, allowMetaTagRotation)
		val codec = cfg.codec
		// The chosen config may change the requested size, so width and height are overwritten and
		// the viewport uses the new values.
		width = cfg.width
		height = cfg.height
		glRenderer.setSize(
			width = cfg.width,
			height = cfg.height
		)
		val inputSurface = codec.createInputSurface()

		eglCore = EglCore(inputSurface)
		videoTrack = TrackEncoder(muxer, codec, startAtNanos, endAtNanos, nativeVideoDecoder)
		if (audioSource != null && audioSource.hasAudio()) {
			val audioCodec = AudioEncoderWrapper(audioSource).createCodec()
			audioTrack = TrackEncoder(
				muxer,
				audioCodec,
				startAtNanos,
				endAtNanos,
				NativeAudioDecoder(audioSource),
			)
		}
		// Orientation is set before the tracks start because MediaMuxer accepts the hint only
		// before start. Fast trim keeps the given rotation, while encoding takes the config's
		// rotation, which also drives the rotation branch in addFrame.
		if (isFastTrimMode()) {
			muxer.setOrientation(rotation)
			videoTrack.startPassthrough()
			audioTrack?.startPassthrough()
		} else {
			rotation = cfg.rotation
			muxer.setOrientation(rotation)
			videoTrack.startEncoding()
			audioTrack?.startEncoding()
		}
	}

	companion object {
		const val DEFAULT_I_FRAME_INTERVAL = 2
		const val MIME_TYPE_AVC = "video/avc"
		fun doNothing() {}
	}
}
