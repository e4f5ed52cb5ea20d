/*
 * Draws a bar waveform of the selected audio overlay track inside a centered selection window
 * sized to the trim length, and lets horizontal drags shift the track's start time. setAudioSource
 * swaps the PCM holder under a lock and hands off to a background WaveFormUpdater, which fills the
 * shared waveForm array and peakAmplitude and posts redraws while it reads. onDraw maps timeline
 * nanoseconds to pixels through startOffsetInPixel and nanosecondsPerPixel, coloring each bar by
 * whether it lies outside the window, before the playhead or after it. Touches start a seek on
 * down, write the start time through RubberBandMath on move, and seek to the trim start on up.
 */
package ly.img.android.pesdk.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.annotation.WorkerThread
import events.SourceAnnotation
import co.AudioStrings
import app.layout.Easing as MathUtils
import app.layout.PcmAudioData
import app.layout.RubberBandMath
import app.layout.TimeUnitConverter
import app.layout.TouchGesture
import app.geometry.RecyclerScope as GeometryPool
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIView
import ly.img.android.pesdk.utils.ThreadUtils
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.thread
import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * Shows the waveform of the selected audio track and lets the user move its start time.
 */
class AudioPlayWindowSliderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ImgLyUIView(context, attrs, defStyleAttr) {

    /**
     * Current PCM reader; the worker compares its own copy against this field to detect that the
     * source was replaced mid-read.
     */
    private var audioSourceHolder: PcmAudioData? = null

    private val audioOverlaySettings by lazy { stateHandler.getStateModel(AudioOverlaySettings::class.java) }
    private val trimSettings by lazy { stateHandler.getStateModel(TrimSettings::class.java) }
    private val videoState by lazy { stateHandler.getStateModel(VideoState::class.java) }

    /**
     * One amplitude per bar step; the one-element array is the empty state, and onDraw's getOrNull
     * falls back to 1 for indices it lacks.
     */
    private var waveForm: ShortArray = ShortArray(1)
    private val audioSourceLock = ReentrantLock()
    private val waveFormLock = ReentrantLock()
    /**
     * Duration of the current source, or 1 when there is none; it sets the upper drag bound in
     * onTouchEvent.
     */
    private var durationNanos = 1L
    /**
     * Floor for the vertical scale: peaks are only raised above 500, so quiet tracks do not
     * stretch to full height.
     */
    private var peakAmplitude: Int = 500
    /**
     * Converts timeline nanoseconds to waveForm indices; with samplesPerPixel 10 it is 1e-8, so
     * 1.5 s maps to index 15.
     */
    private var samplesPerNanosecond: Double = 0.0000001
    private val bitmapPaint: Paint = Paint().apply {
        isFilterBitmap = true
    }
    private val waveFormPaint: Paint = Paint().apply {
        color = Color.WHITE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = STROKE_WIDTH_DP * uiDensity
        isAntiAlias = true
    }

    private var leftHandleBitmap: Bitmap? = null
    private var rightHandleBitmap: Bitmap? = null

    /**
     * Overscroll limit in milliseconds: e.g. density 2 and 5 ms per pixel give 10 * 2 * 5 = 100
     * ms.
     */
    private val maxScrollDistance
        get() = SCROLL_MAX_DP * uiDensity * millisecondsPerPixel

    val audioSource: AudioSource?
        get() = audioSourceHolder?.audioSource
    private var dragStartPosition = 0f
    private var tooltip: ImgLyTooltip? = null

    /**
     * Updates the [audioSource] of this [AudioPlayWindowSliderView]
     */
    fun setAudioSource(value: AudioSource?) {
        // The lock keeps the holder and durationNanos consistent; nothing is rebuilt when the same
        // source is set again.
        return audioSourceLock.withLock {
            val holder = audioSourceHolder
            if (holder?.audioSource != value) {

                // A source without format info is treated like no source, so the worker will clear
                // the waveform.
                val formatInfo = value?.fetchFormatInfo()
                if (formatInfo != null) {
                    audioSourceHolder = PcmAudioData(value, false)
                    durationNanos = formatInfo.durationInNanoseconds
                } else {
                    audioSourceHolder = null
                    durationNanos = 1
                }
                waveFormUpdater.invoke()
            }
        }
    }

    /**
     * Reads the selected track and passes its source on; a missing track clears the view.
     */
    @SourceAnnotation("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED")
    fun updateAudioSource() {
        val asset = audioOverlaySettings.audioTrack
        setAudioSource(asset?.audioSource)
    }

    /**
     * Both values move the playhead and bar colors, so a redraw is enough.
     */
    @SourceAnnotation("VideoState.PRESENTATION_TIME", "AudioOverlaySettings.START_TIME")
    fun onPlaybackTimeChanged() {
        postInvalidate()
    }

    private class WaveFormUpdater(name: String, private val view: AudioPlayWindowSliderView) : ThreadUtils.WorkerTask(name) {

        @WorkerThread
        override fun run() {
            // The lock serializes worker runs so two of them never fill waveForm at once.
            return view.waveFormLock.withLock {

                val pcmAudioData: PcmAudioData? = view.audioSourceHolder

                // Skipped when there is no source or the video is shorter than the trim start; the
                // else branch clears the waveform.
                if (pcmAudioData != null && view.audioSource != null && view.videoState.durationInNano >= view.trimSettings.startTime) {
                    // Polls the width on the main thread up to 11 times while attached, because
                    // the sample rate below depends on it.
                    var counter = 10
                    var width: Int
                    do {
                        width = ThreadUtils.runSyncOnMainThread {
                            // For the resizing we need the width
                            view.requestLayout()
                            view.width
                        }
                    } while (view.attached && width <= 0 && counter-- > 0)

                    if (width > 0) {
                        val audioSource: AudioSource = view.audioSource ?: return

                        // Get the audioSourceFormatInfo to prepare everything
                        val audioSourceFormatInfo: AudioSource.FormatInfo = audioSource.fetchFormatInfo() ?: return
                        // A duration of 0 or 1 ns (1 is also the no-source value) aborts the run.
                        val timeEnd: Long = audioSourceFormatInfo.durationInNanoseconds.takeIf { it > 1 } ?: return

                        // Prepare parameters
                        val sampleDuration = (timeEnd - 0).let { TimeUnitConverter.convert(it, TimeUnit.NANOSECONDS, TimeUnit.SECONDS) }
                        // Bars per second, floored at 10: a 10 s trim over a 600 px window is
                        // 16,666,667 ns per pixel, giving 60 px per second; a 14 px bar at density
                        // 2 gives about 4, coerced to 10.
                        val samplesPerPixel = (NANOS_PER_SECOND / view.nanosecondsPerPixel / (BAR_WIDTH_DP * view.uiDensity)).roundToInt().coerceAtLeast(10)
                        // One slot per bar for every whole second reported by the converter.
                        val sampleBuffer = ShortArray((sampleDuration.toInt() * samplesPerPixel).coerceAtLeast(0))
                        // Chunk length for each readData call: a tenth of the rate, at least 2.
                        val emergencyLength = (samplesPerPixel / 10).coerceAtLeast(2)
                        val emergencyBuffer = ShortArray(emergencyLength)
                        view.samplesPerNanosecond = samplesPerPixel.toDouble() / NANOS_PER_SECOND

                        // Init updating infos
                        view.waveForm = sampleBuffer
                        var guiUpdateTime = SystemClock.uptimeMillis() + 100
                        var samplesRead = 0
                        view.peakAmplitude = 500

                        // Total sample count the reading loop runs to; readData returns the next
                        // read position.
                        val sourceLength = PcmAudioData.sampleCount(timeEnd, samplesPerPixel)
                        var sourceReadSamples = 0L
                        while (sourceReadSamples < sourceLength) {

                            // Process samples in chunk
                            sourceReadSamples = pcmAudioData.readData(emergencyBuffer, sourceReadSamples, samplesPerPixel, 1)
                            // Writes stop at the end of sampleBuffer even if the source yields
                            // more; values are floored at 1 so silent stretches still draw a dot.
                            if (samplesRead < sampleBuffer.lastIndex) {
                                for (sample in emergencyBuffer) {
                                    val value = abs(sample.toInt())
                                    if (samplesRead <= sampleBuffer.lastIndex) {
                                        sampleBuffer[samplesRead++] = value.coerceAtLeast(1).toShort()
                                        view.peakAmplitude = max(value, view.peakAmplitude)
                                    }
                                }
                            }

                            // Update the GUI and reset the update deadline
                            if (guiUpdateTime >= SystemClock.uptimeMillis()) {

                                // Faster exit for released objects
                                if (pcmAudioData != view.audioSourceHolder || !view.attached) {
                                    // The holder was replaced or the view detached, so this result
                                    // is unwanted; the reader is released and the run ends.
                                    pcmAudioData.release()
                                    return
                                }

                                view.postInvalidate()
                                guiUpdateTime = SystemClock.uptimeMillis() + 100
                            }
                        }

                        // Final update and release
                        view.postInvalidate()
                        // Released only after the whole source has been read.
                        pcmAudioData.release()

                    } else {
                        // Width never became positive within the retries.
                        view.waveForm = ShortArray(1)
                    }
                } else {
                    view.waveForm = ShortArray(1)
                    view.postInvalidate()
                }
            }
        }
    }

    init {
        // Handles decode off the main thread; onDraw skips each handle until its bitmap is set.
        thread {
            leftHandleBitmap = ImageSource.create(AudioStrings.Image.leftHandle).bitmap
            rightHandleBitmap = ImageSource.create(AudioStrings.Image.rightHandle).bitmap
        }
        // Without this the view's onDraw would not be called.
        setWillNotDraw(false)
    }


    private val waveFormUpdater = WaveFormUpdater("updateWaveForm" + System.identityHashCode(null), this)
    /**
     * e.g. -75 s gives minutes 1, seconds 15 and the prefix "- ".
     */
    private fun formatTime(timeInNanoseconds: Long): String {
        // Determine duration times
        val totalTime = abs(timeInNanoseconds.let { TimeUnitConverter.convert(it, TimeUnit.NANOSECONDS, TimeUnit.SECONDS) })

        val minutes = totalTime / 60
        val seconds = abs(totalTime - 60 * minutes)

        return (if (timeInNanoseconds < 0) "- " else "") + resources.getString(AudioStrings.Text.durationFormat, minutes, seconds)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Loading on attach means the worker sees attached as true while polling the width.
        updateAudioSource()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)


        // Centered selection window; obtained unpooled and recycled at the end of onDraw.
        val audioArea = obtainSelectionArea().also { area ->

            if (audioSource != null && nanosecondsPerPixel > 0) {
                val width = this.width
                val samples = this.waveForm
                val center: Float = area.centerY()
                // Scale so the peak sample reaches the window's top and bottom.
                val rY: Float = (area.getHeight() / 2) / peakAmplitude

                // The playhead is the presentation time shifted by the start time, matching the
                // offset used by nanosecondsToPixel.
                val presentationPositionX = nanosecondsToPixel(videoState.presentationTime + audioOverlaySettings.startTime)
                // Time between bars: 16,666,667 ns per pixel times a 14 px bar gives about 0.23 s;
                // the positive check guards the modulo below.
                val drawEveryNanosecond = (nanosecondsPerPixel * BAR_WIDTH_DP * uiDensity).toLong()
                if (drawEveryNanosecond > 0L) {
                    // Snapping to a multiple of the step keeps bars fixed to timeline positions
                    // while the start time scrolls.
                    val firstDrawNanosecond = pixelToNanoseconds(0f)
                        .let { it - it % drawEveryNanosecond }
                    val lastDrawNanosecond = pixelToNanoseconds(width.toFloat())

                    var lineX: Float
                    var drawNs = firstDrawNanosecond
                    while (drawNs < lastDrawNanosecond) {
                        lineX = nanosecondsToPixel(drawNs)
                        waveFormPaint.color = if (lineX < area.getLeft() || lineX > area.getRight()) {
                            COLOR_OUTSIDE
                        } else if (lineX < presentationPositionX) {
                            COLOR_PLAYED
                        } else {
                            COLOR_UNPLAYED
                        }
                        val sampleIndex = nanosecondsToSampleIndex(drawNs)
                        // Times before 0 or beyond the loaded data draw as a height-1 bar.
                        val sampleValue = samples.getOrNull(sampleIndex)?.toFloat() ?: 1f

                        val startPosY = center - sampleValue * rY
                        val endPosY = center + sampleValue * rY

                        canvas.drawLine(lineX, startPosY, lineX, endPosY, waveFormPaint)
                        drawNs += drawEveryNanosecond
                    }
                }
            }
        }

        leftHandleBitmap?.let { bitmap ->
            canvas.drawBitmap(bitmap, audioArea.getLeft(), (height.toFloat() - bitmap.height) / 2, bitmapPaint)
        }
        rightHandleBitmap?.let { bitmap ->
            canvas.drawBitmap(bitmap, audioArea.getRight() - bitmap.width, (height.toFloat() - bitmap.height) / 2, bitmapPaint)
        }

        audioArea.recycle()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(rawEvent: MotionEvent): Boolean {
        // The pool collects the wrapped event and diff so they are recycled after the super call.
        val pool = GeometryPool.obtain()
        val event = TouchGesture.obtainDefault(rawEvent)
        pool.recyclables.add(event)
        pool.attach(event)

        if (event.isActionDown()) {
            videoState.startSeek(startAtBegin = false)
            // The drag range in ms is [0, duration minus trim length]; a 60 s track with a 10 s
            // trim gives 50,000.
            touchOffset[1] = ((durationNanos - trimSettings.trimLength) / NANOS_PER_MILLI).toFloat()
            // Stores the current start in RubberBandMath's position space, so moves are measured
            // from it.
            dragStartPosition = RubberBandMath.fromValue((startInNanoseconds / NANOS_PER_MILLI).toFloat(), touchOffset, maxScrollDistance, true)

            val newTooltip = ImgLyTooltip.create(this, "")
            val selectionArea: MultiRect = obtainSelectionArea(pool)
            // Tooltip sits at the window's left edge, 28 dp above its center.
            newTooltip.positionAt(selectionArea.getLeft(), selectionArea.centerY() - 28 * uiDensity)
            tooltip = newTooltip
        } else if (event.isActionUp()) {
            // On release, seeks to the trim start before seeking stops.
            videoState.requestSeek(trimSettings.startTime)
            videoState.stopSeek()
            tooltip?.detach()
            tooltip = null
        } else {
            val diff = event.obtainDiff()
            pool.recyclables.add(diff)
            pool.attach(diff)
            // Dragging right lowers the start time; the ms result is scaled to ns and clamped by
            // the setter.
            startInNanoseconds = (RubberBandMath.toValue(dragStartPosition - diff.xDiff * millisecondsPerPixel, touchOffset, maxScrollDistance, true)
                * 1000000).roundToLong()
            tooltip?.showText(formatTime(startInNanoseconds))
        }

        val onTouchEvent = super.onTouchEvent(rawEvent)
        pool.recycle()

        return onTouchEvent
    }

    private val audioSelectionAreaSize: Float
        get() = width * SELECTION_AREA_RATIO

    private val millisecondsPerPixel: Float
        get() = nanosecondsPerPixel / 1000000

    private val nanosecondsPerPixel: Float
        get() {
            // Spreads the trim length over the window width, floored at 10,000 ns per pixel.
            return trimSettings.trimLength.toFloat().div(audioSelectionAreaSize).coerceAtLeast(10_000f)
        }

    private var startInNanoseconds: Long
        set(value) {
            // Kept between minus the trim length and the overlay's end time.
            audioOverlaySettings.startTime = MathUtils.clamp(value, trimSettings.trimLength.unaryMinus(), audioOverlaySettings.endTime)
        }
        get() {
            return audioOverlaySettings.startTime
        }
    private val startOffsetInPixel: Float
        get() = (width - (width * SELECTION_AREA_RATIO)) / 2 - audioOverlaySettings.startTime / nanosecondsPerPixel

    private fun obtainSelectionArea(pool: GeometryPool? = null): MultiRect {
        // 46 dp tall, centered in both directions.
        val rect = MultiRect.obtainKeyedRect(pool, 0f, 0f, audioSelectionAreaSize, 46 * uiDensity)
        rect.offsetTo((width - rect.getWidth()) / 2f, (height - rect.getHeight()) / 2f)
        return rect
    }

    private val touchOffset = floatArrayOf(0f, 0f)

    private fun nanosecondsToPixel(timeInNanoseconds: Long): Float {
        return startOffsetInPixel + timeInNanoseconds / nanosecondsPerPixel
    }

    private fun pixelToNanoseconds(posX: Float): Long {
        return ((posX - startOffsetInPixel) * nanosecondsPerPixel).roundToLong()
    }

    /**
     * Rounds to the nearest waveForm slot using the worker's current rate.
     */
    private fun nanosecondsToSampleIndex(time: Long): Int {
        return (time * samplesPerNanosecond).roundToInt()
    }

    companion object {

        const val NANOS_PER_SECOND = 1_000_000_000
        const val NANOS_PER_MILLI = 1_000_000
        /**
         * Mutable fields let colors and sizes be changed for all instances; they are read on each
         * draw or worker run.
         */
        @JvmField
        var COLOR_UNPLAYED = 0xFFFFFFFF.toInt()
        @JvmField
        var COLOR_PLAYED = 0xFF2677FD.toInt()
        @JvmField
        var COLOR_OUTSIDE = 0xFF606060.toInt()

        @JvmField
        var SELECTION_AREA_RATIO = 2 / 3f
        @JvmField
        var BAR_WIDTH_DP = 7f
        @JvmField
        var STROKE_WIDTH_DP = 3f

        @JvmField
        var SCROLL_MAX_DP = 10f
    }
}
