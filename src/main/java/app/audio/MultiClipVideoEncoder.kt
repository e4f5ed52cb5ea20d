/*
 * Construction does the whole setup in order: the muxer, then the encoder config chosen for the
 * target size, bit rate and frame rate, then the codec's input surface wrapped in an EGL surface,
 * then the surface-fed video TrackEncoder and, unless TrimSettings says the video is muted, an AAC
 * AudioTranscoder. init then tags the rotation and starts both tracks. Each addFrame seeks the
 * audio to the frame's time before drawing. finish ends the video first, then the audio, and
 * closes the muxer after both tracks are ended and the video track is released.
 */
package app.audio

import android.graphics.Matrix
import android.graphics.RectF
import android.media.MediaFormat
import android.net.Uri
import android.opengl.EGL14
import android.opengl.GLES20
import audio.AudioCodec
import egl.GlThread
import gl.quad.GlRect
import gl.quad.GlResource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import media.encoder.CodecUtils
import programs.GlProgramShapeDraw
import render.surface.BaseLayer

/**
 * Encodes what the export chain renders of the video composition: each frame handed to [addFrame]
 * is drawn onto the input surface of the video encoder, while an [AudioTranscoder] encodes the
 * sound of the composition from [startTime] to [endTime] (none while the video is muted); both
 * tracks are muxed into [output]. The frames are drawn on the render thread, which gets its own
 * surface back after each one.
 */
class MultiClipVideoEncoder(
    stateHandler: StateHandler,
    output: Uri,
    targetWidth: Int,
    targetHeight: Int,
    private val targetFrameRate: Int,
    targetBitRate: Int,
    @Suppress("UNUSED_PARAMETER") format: String,
    private val startTime: Long,
    private val endTime: Long,
    @Suppress("UNUSED_PARAMETER") audioTrack: Int,
    @Suppress("UNUSED_PARAMETER") trimmedFastTrim: Boolean,
    metaTagRotationAllowed: Boolean,
) : FrameSink {

    private val muxer = Muxer(output)

    /**
     * The chosen config can differ from the request and turn the frame. config.width,
     * config.height and config.rotation, not the targets, drive the viewport, the drawn shape and
     * the muxer tag.
     */
    private val config = CodecUtils.VideoEncoder.selectConfig(
        targetWidth, targetHeight, targetBitRate, targetFrameRate, VideoExporter.DEFAULT_I_FRAME_INTERVAL,
        allowRotation = metaTagRotationAllowed
    )

    private val inputSurface = config.codec.createInputSurface()
    /**
     * A var because onGlContextCreated rebinds the same input surface to a fresh EGL surface.
     */
    private var eglCore = EglCore(inputSurface)
    private val videoTrack = TrackEncoder(muxer, config.codec, startTime, endTime)

    private val audioTranscoder: AudioTranscoder? = if (stateHandler.getStateModel(TrimSettings::class.java).isMuted) {
        null
    } else {
        val encoder = CodecUtils.AudioEncoder.createEncoder(
            MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, AudioTranscoder.sampleRate, AudioTranscoder.channelCount)
        )
        AudioTranscoder(stateHandler, muxer, AudioCodec(encoder, encoder.inputFormat), startTime, endTime)
    }

    private val shape: GlRect by GlResource.Delegate {
        // A rotated encoder size takes the frame turned back by the rotation that the muxer tags.
        GlRect().apply { setShape(RectF(0f, 0f, 1f, 1f), Matrix().apply { setRotate(-config.rotation.toFloat(), 0.5f, 0.5f) }) }
    }
    private val program: GlProgramShapeDraw by GlResource.Delegate { GlProgramShapeDraw() }
    private var frameCount = 0
    private var frameTime = 0L

    init {
        muxer.setOrientation(config.rotation)
        videoTrack.startEncoding()
        audioTranscoder?.start()
    }

    /** A new render context: the encoder surface is bound to it. */
    fun onGlContextCreated() {
        // The old EGL surface must be destroyed first, because EGL lets a native window such as
        // the encoder's back only one window surface at a time.
        EGL14.eglDestroySurface(eglCore.eglDisplay, eglCore.eglSurface)
        eglCore = EglCore(inputSurface)
    }

    override fun getPresentationTime(): Long = frameTime

    override fun isFastTrimMode(): Boolean = false

    override fun addFrame(texture: BaseLayer, timeUs: Long) {
        // A negative time means none was given, so the frame's time becomes the length of the
        // frames already drawn; for example, frame 60 at 30 fps lands at two seconds.
        frameTime = if (timeUs < 0L) VideoSource.framesDurationInNano(frameCount, targetFrameRate.toDouble()) else timeUs
        audioTranscoder?.seekTo(startTime + frameTime)
        eglCore.flush()
        GLES20.glViewport(0, 0, config.width, config.height)
        shape.enable(program)
        program.setTexture(texture)
        shape.draw()
        shape.disable()
        // The presentation time has to be set before swapBuffers, which hands the frame to the
        // encoder with that time.
        eglCore.setPresentationTime(frameTime)
        eglCore.swapBuffers()
        frameCount++
        release()
    }

    override fun clearFrame() {
        eglCore.flush()
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        release()
    }

    /** Gives the render thread its own surface back. */
    override fun release() {
        (Thread.currentThread() as? GlThread)?.makeOffscreenCurrent()
    }

    override fun finish() {
        videoTrack.signalEndOfInput()
        audioTranscoder?.let {
            it.seekTo(endTime)
            it.cancel()
            it.finish()
        }
        videoTrack.release()
        muxer.finish()
        eglCore.release()
        release()
    }
}
