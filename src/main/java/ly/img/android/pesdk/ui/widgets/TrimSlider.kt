/*
 * Draws a video trim control: a strip of thumbnail frames for a scrollable, zoomable time window,
 * with draggable start, end and playhead handles, and writes the chosen range either to the trim
 * state or to one selected composition part. On touch down onTouchEvent picks a Thumb; move events
 * turn x positions into nanoseconds with convertPosToTime and push them through the replaceable
 * getter and setter lambdas. While a handle is held, startHandleUpdateLoop reposts itself to
 * scroll the window past the edges and to move the tooltip. draw asks a VideoThumbnailGenerator
 * for frames; its callback fills a per-source LRU cache under a read-write lock and triggers a
 * redraw, and requests not used by a pass are closed. timeViewZoom and timeViewOffset together
 * define the time-to-x mapping shared by timeToPosX, convertPosToTime and distanceToNanos.
 */
package ly.img.android.pesdk.ui.widgets

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.annotation.ColorRes
import composition.CompositionPart
import coreresources.R as CoreR
import events.SourceAnnotation as OnEvent
import app.resources.Attr
import app.layout.Easing as MathExtensions
import app.text.TextPaintHelper
import androidx.annotation.MainThread
import java.io.Closeable
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock
import kotlin.concurrent.write
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.video.VideoThumbnailGenerator
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateObservable as StateObservableOf
import app.state2.StateHandlerProvider
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIView
import ly.img.android.pesdk.ui.widgets.ImgLyTooltip as Tooltip
import app.geometry.RecyclerScope as Recycler
import app.geometry.RectUtils as RectRecycler
import app.geometry.setRecycler
import uiresources.R
import app.layout.Bitmaps
import app.layout.Easing as ClampUtils
import utils.DoubleEvaluator
import app.layout.Easing as LoopMath
import utils.LruFrameCache
import app.layout.TouchGesture as MotionEvent2TouchGesture
import androidx.core.content.res.ResourcesCompat as ResourceColors
import app.layout.TimeUnitConverter
import app.layout.formatTimeLabel


/**
 * Star-projected observable type returned by the state lookup function classes near the end of the
 * slider.
 */
private typealias StateObservable = StateObservableOf<*>
/**
 * The slider to trim a video.
 *
 * The widget contains two parts,
 * - the slider with two thumbs on the left and the right side of the selected range,
 * - and the time line that contains the frame images.
 * The time line has a time view port. This view port can be moved and zoomed to display another
 * time range of the video.
 *
 * If a [CompositionPart] is selected, the slider works on that single video, otherwise on the
 * [TrimSettings] and the [VideoCompositionSettings].
 */
open class TrimSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) :
    ImgLyUIView(context, attrs, defStyleAttr, defStyleRes) {

    // Must be declared before the delegated properties, because Kotlin runs property initializers
    // in order and each delegate below is created from this reader.
    val themeReader: Attr = Attr(R.styleable.TrimSlider)

    // When true and controls are enabled, draw puts the formatted trim duration in a box at the
    // top right of the selected range.
    var advancedInformationMode: Boolean by themeReader.bool(false, R.styleable.TrimSlider_advancedInformationMode)
    // Read by limitLabel: when true the minimum-limit tooltip includes the formatted minimum trim
    // time.
    var showTimeInMinLabel: Boolean by themeReader.bool(defaultShowTimeInMinLabel, R.styleable.TrimSlider_showTimeInMinLabel)
    // Same as the min label flag, for the maximum-limit tooltip and the maximum trim time.
    var showTimeInMaxLabel: Boolean by themeReader.bool(defaultShowTimeInMaxLabel, R.styleable.TrimSlider_showTimeInMaxLabel)
    // Width-to-height ratio of one thumbnail tile; draw divides the time line width by height
    // times this value to get how many tiles should fit.
    var targetFrameImageAspect: Float by themeReader.float(defaultTargetFrameImageAspect, R.styleable.TrimSlider_targetFrameImageAspect)
    // Opacity kept by thumbnails outside the selected range, from 0 to 1; it becomes the alpha
    // byte of outsidePaint.
    var timeLineOutsideAlpha: Float by themeReader.float(defaultTimeLineOutsideAlpha, R.styleable.TrimSlider_timeLineOutsideAlpha)
    // Vertical inset of the playhead: playThumbRect runs from this value to height minus this
    // value.
    var timeLineThumpPadding: Float by themeReader.dimension(defaultTimeLineThumpPadding * uiDensity, R.styleable.TrimSlider_timeLineThumpPadding)
    var timeLineThumbWidth: Float by themeReader.dimension(defaultTimeLineThumbWidth * uiDensity, R.styleable.TrimSlider_timeLineThumbWidth)
    var timeLineRangeCornerRadius: Float by themeReader.dimension(defaultTimeLineRangeCornerRadius * uiDensity, R.styleable.TrimSlider_timeLineRangeCornerRadius)
    // Width of each range handle; startThumbRect and endThumbRect extend the selected range by
    // this much, and rangeBorderRect grows by it on both sides.
    var timeLineRangeThumbWidth: Float by themeReader.dimension(defaultTimeLineRangeThumbWidth * uiDensity, R.styleable.TrimSlider_timeLineRangeThumbWidth)
    // Vertical growth of rangeBorderRect above and below the selected range, which shows as the
    // top and bottom border.
    var timeLineRangeBorderThickness: Float by themeReader.dimension(defaultTimeLineRangeBorderThickness * uiDensity, R.styleable.TrimSlider_timeLineRangeBorderThickness)
    var timeLineRangeThumbMarkWidth: Float by themeReader.dimension(defaultTimeLineRangeThumbMarkWidth * uiDensity, R.styleable.TrimSlider_timeLineRangeThumbMarkWidth)
    var timeLineRangeThumbMarkHeight: Float by themeReader.dimension(defaultTimeLineRangeThumbMarkHeight * uiDensity, R.styleable.TrimSlider_timeLineRangeThumbMarkHeight)
    var timeLineRangeThumbMarkThickness: Float by themeReader.dimension(defaultTimeLineRangeThumbMarkThickness * uiDensity, R.styleable.TrimSlider_timeLineRangeThumbMarkThickness)
    // Extra margin added around the start, end and playhead rects when hit testing a touch down,
    // so handles can be grabbed slightly outside their drawn area.
    var timeLineRangeThumbTouchOffset: Float by themeReader.dimension(defaultTimeLineRangeThumbTouchOffset * uiDensity, R.styleable.TrimSlider_timeLineRangeThumbTouchOffset)
    // Distance outside the time line's left and right edges beyond which a drag sets
    // accelerationNanos and the window starts to auto-scroll.
    var accelerationOffset: Float by themeReader.dimension(defaultAccelerationOffset * uiDensity, R.styleable.TrimSlider_accelerationOffset)
    // Pixel margin used in startHandleUpdateLoop to keep the moving range edge this far from the
    // view edge while auto-scrolling.
    var rubberBandOffset: Float by themeReader.dimension(uiDensity * 10f, R.styleable.TrimSlider_rubberBandOffset)
    // Switches the third number in formatTime from tenths of a second to the frame index within
    // the second.
    var displayFrameInsteadOfFractionOfSecond: Boolean by themeReader.bool(defaultDisplayFrameInsteadOfFractionOfSecond, R.styleable.TrimSlider_displayFrameInsteadOfFractionOfSecond)
    // Length in milliseconds of the limit colour fade; it is compared with differences of
    // System.currentTimeMillis.
    var limitReachedColorAnimationTime: Int by themeReader.dynColor(defaultLimitReachedColorAnimationTime.toInt(), R.styleable.TrimSlider_limitReachedColorAnimationTime)
    // Copied into timeThumbPaint once at construction; later changes of this property are not
    // applied to the paint.
    var timeLineThumbColor: Int by themeReader.dynColor(
        ResourceColors.getColor(context, defaultTimeLineThumbColorRes, null),
        R.styleable.TrimSlider_timeLineThumbColor
    )
    // Range handle colour used while hasDefaultValues is true, meaning the whole visible duration
    // is selected.
    var timeLineRangeThumbHasDefaultColor: Int by themeReader.dynColor(
        ResourceColors.getColor(context, defaultTimeLineRangeThumbHasDefaultColorRes, null),
        R.styleable.TrimSlider_timeLineRangeThumbHasDefaultColor
    )
    // Colour the range handles fade towards while the limit animation runs.
    var timeLineRangeThumbLimitReachedColor: Int by themeReader.dynColor(
        ResourceColors.getColor(context, defaultTimeLineRangeThumbLimitReachedColorRes, null),
        R.styleable.TrimSlider_timeLineRangeThumbLimitReachedColor
    )
    // Colour the thumb marks fade towards while the limit animation runs.
    var timeLineRangeThumbMarkLimitColor: Int by themeReader.dynColor(
        ResourceColors.getColor(context, defaultTimeLineRangeThumbMarkLimitColorRes, null),
        R.styleable.TrimSlider_timeLineRangeThumbMarkLimitColor
    )
    // Normal range handle colour and start of the limit fade.
    var timeLineRangeThumbColor: Int by themeReader.dynColor(
        ResourceColors.getColor(context, defaultTimeLineRangeThumbColorRes, null),
        R.styleable.TrimSlider_timeLineRangeThumbColor
    )
    // Normal colour of the small marks and start of their limit fade.
    var timeLineRangeThumbMarkColor: Int by themeReader.dynColor(
        ResourceColors.getColor(context, defaultTimeLineRangeThumbMarkColorRes, null),
        R.styleable.TrimSlider_timeLineRangeThumbMarkColor
    )
    // Fill behind the duration label shown in advanced information mode.
    var durationTimeBackgroundColor: Int by themeReader.dynColor(
        ResourceColors.getColor(context, defaultDurationTimeBackgroundColorRes, null),
        R.styleable.TrimSlider_durationTimeBackgroundColor
    )
    var durationTimeTextColor: Int by themeReader.dynColor(
        ResourceColors.getColor(context, defaultDurationTimeTextColorRes, null),
        R.styleable.TrimSlider_durationTimeTextColor
    )
    // Fill drawn behind the thumbnails inside the selection when drawInsideSelectedArea is set and
    // the range is not the default.
    var timeLineSelectedAreaColor: Int by themeReader.dynColor(
        ResourceColors.getColor(context, defaultTimeLineSelectedAreaColorRes, null),
        R.styleable.TrimSlider_timeLineSelectedAreaColor
    )
    // Gates updateFocus and edge auto-scrolling; when false, a touch that misses both range
    // handles drags the playhead and scroll drags move in the opposite direction.
    var autoZoomEnabled: Boolean by themeReader.bool(true, R.styleable.TrimSlider_autoZoomEnabled)
    // Passed to videoState.startSeek on touch down to ask for playback to pause during the drag.
    var pauseWhenSeeking: Boolean by themeReader.bool(true, R.styleable.TrimSlider_pauseWhenSeeking)
    var drawInsideSelectedArea: Boolean by themeReader.bool(false, R.styleable.TrimSlider_drawInsideSelectedArea)
    // When true, the regions left and right of the selection are dimmed with outsidePaint.
    var drawOutsideSelectedArea: Boolean by themeReader.bool(true, R.styleable.TrimSlider_drawOutsideSelectedArea)
    // When true, handle and mark colours blend smoothly during the limit animation; otherwise the
    // range handles switch colour once the fade fraction passes 0.9.
    var interpolateIndicatorColor: Boolean by themeReader.bool(true, R.styleable.TrimSlider_interpolateIndicatorColor)

    // Applies XML and style values before the paints below are initialised, so those paints pick
    // up the themed colours and sizes.
    init {
        themeReader.applyThemeChanges(context, attrs, defStyleAttr, defStyleRes)
    }

    /**
     * Start of the visible time range, 0 means the video start.
     */
    var minVisibleTimeInNano: Long = 0

    /**
     * End of the visible time range, values <= 0 mean no limit.
     */
    var maxVisibleTimeInNano: Long = Long.MAX_VALUE
        set(value) {
            // Zero or negative means unlimited, so maxVisibleDurationInNano falls back to the
            // video duration.
            field = if (value <= 0) Long.MAX_VALUE else value
        }

    // Lazy lookups: the first access must happen after the state handler is available, and a
    // missing model throws at that point because of the non-null assertion.
    private val videoComposition by lazy {
        stateHandler.getStateModel(VideoCompositionSettings::class.java)!!
    }
    private val trimSettings by lazy {
        stateHandler.getStateModel(TrimSettings::class.java)!!
    }
    private val videoState by lazy {
        stateHandler.getStateModel(VideoState::class.java)!!
    }
    private val loadState by lazy {
        stateHandler.getStateModel(LoadState::class.java)!!
    }

    /**
     * Guards the [frameCache].
     */
    private val lock = ReentrantReadWriteLock( /* fair= */true)
    // One LRU per video source, keyed by source-local frame time in nanoseconds, created with
    // capacity 1000 on the first result for that source.
    private val frameCache = HashMap<VideoSource, LruFrameCache<Long, Bitmap>>()
    // Reused for the left and right system gesture exclusion areas in onLayout.
    private val gestureExclusionRects = listOf(Rect(), Rect())

    /**
     * Hide or show the controls
     */
    var controlsEnabled: Boolean = true
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Duration of a single frame of the loaded video
     */
    val singleFrameDuration: Long by lazy {
        // Evaluated once; falls back to 60 frames per second when no frame rate is known, and
        // later source changes do not update it.
        VideoSource.framesDurationInNano(1, loadState.videoSource?.fetchFormatInfo()?.frameRate ?: 60.0)
    }

    /**
     * Pending thumbnail requests by frame id.
     */
    private val frameCloseablesById: MutableMap<Int, Closeable> = LinkedHashMap()
    // Guards frameCloseablesById; in the request listener it is taken while the frame cache write
    // lock is held.
    private val frameCacheLock = ReentrantLock()

    /**
     * Adds a generated thumbnail to the cache and redraws the time line.
     */
    private val frameRequestListener: (VideoThumbnailGenerator.FrameRequest) -> Unit = {
        lock.write {
            // The payload is the frame id handed to requestThumbnail in loadFrameBitmap, so the
            // callback can match the pending request.
            val id = it.payload as Int
            val videoSource = it.videoSource
            // Results can arrive for a source not yet in the map; getOrPut creates its cache on
            // first use.
            val cache = frameCache.getOrPut(videoSource) { LruFrameCache(1000) }
            cache.put(it.timeInNanoseconds, it.result)
            frameCacheLock.withLock {
                // Removing the id marks the request as finished, so loadFrameBitmap can treat the
                // cached bitmap as final and draw will not close it.
                frameCloseablesById.remove(id)
            }
        }
        postInvalidate()
    }

    /**
     * The zoom level of the time line.
     */
    var timeViewZoom = 1f
        set(value) {
            // 1 fits maxVisibleDurationInNano into the span width; 4 shows a quarter of it.
            // updateFocus animates this by property name, so the public setter is required.
            field = value
            invalidate()
        }

    /**
     * Check if the Limits min/max trim time are respected.
     */
    var checkLimits: Boolean = true

    init {
        // All position math assumes x grows with time, so right-to-left layouts are overridden.
        layoutDirection = LAYOUT_DIRECTION_LTR
    }

    /**
     * False as soon as a custom start or end time setter is set.
     */
    private var usesDefaultSetters = true

    private val frameImagePaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }
    private val outsidePaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        // Alpha comes from timeLineOutsideAlpha with white RGB; with DST_IN only the alpha
        // matters, e.g. 0.3 gives round(76.5) = 77, so covered thumbnails keep about 30 percent
        // opacity.
        color = (timeLineOutsideAlpha * 255).roundToInt() shl 24 or 0xff0000 or 0xff00 or 0xff
    }
    private var selectedAreaPaint = Paint().apply {
        // DST_OVER paints only where the range layer is still transparent, so the fill appears
        // behind what is already drawn.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)
        color = timeLineSelectedAreaColor
        style = Paint.Style.FILL
    }
    private var timeLineRangeThumbPaint = Paint().apply {
        isAntiAlias = true
        color = timeLineRangeThumbColor
        style = Paint.Style.FILL
    }
    private var timeLineRangeThumbMarkPaint = Paint().apply {
        isAntiAlias = true
        strokeWidth = timeLineRangeThumbMarkThickness
        color = timeLineRangeThumbMarkColor
    }
    private var durationBackgroundPaint = Paint().apply {
        isAntiAlias = true
        strokeWidth = timeLineRangeThumbMarkThickness
        color = durationTimeBackgroundColor
        style = Paint.Style.FILL
    }
    private var durationTextPaint = Paint().apply {
        isAntiAlias = true
        strokeWidth = timeLineRangeThumbMarkThickness
        color = durationTimeTextColor
    }

    /**
     * Cuts the selected range out of the range thumb area
     */
    private var rangeBorderPaint = Paint().apply {
        isAntiAlias = true
        // DST_OUT clears destination pixels, punching the selected range out of the rounded handle
        // rect and leaving a frame with two side handles.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }
    private val timeThumbPaint = Paint().apply {
        isAntiAlias = true
        color = timeLineThumbColor
    }

    /**
     * By default the start, end and current time are read from and written to the
     * [TrimSettings] and [VideoState], or the selected video.
     *
     * These functions can replace the default behaviour.
     */
    var getStartTimeInNanoseconds: () -> Long = {
        val selectedVideo = selectedVideo
        if (selectedVideo != null)
            selectedVideo.trimStart
        else
            trimSettings.startTime
    }

    // Keeps the start at least half a second before the end and not below zero; e.g. with the end
    // at 3 s a request for 2.8 s becomes 2.5 s.
    var setStartTimeInNanoseconds: (Long) -> Unit = { time ->
        val selectedVideo = selectedVideo
        if (selectedVideo != null) {
            selectedVideo.trimStart = LoopMath.clamp(
                time,
                0L,
                MathExtensions.atLeast(selectedVideo.trimEnd - HALF_SECOND_NANOS, 0L)
            )
        } else {
            // Same rule applied to the global trim settings, measured against the current end
            // time.
            trimSettings.startTime = LoopMath.clamp(
                time,
                0L,
                MathExtensions.atLeast(endTimeInNanoseconds - HALF_SECOND_NANOS, 0L)
            )
        }
    }
        set(value) {
            // Any custom setter turns off the direct trimSettings.setStartAndDuration path in
            // setStartAndDuration.
            usesDefaultSetters = false
            field = value
        }

    // Returns the playback position, converted to part-local time when a part is selected, and
    // never earlier than the start time.
    var getCurrentTimeInNanoseconds: () -> Long = {
        val selectedVideo = selectedVideo
        MathExtensions.atLeast(
            if (selectedVideo != null) selectedVideo.toLocalTime(videoState.presentationTime) else videoState.presentationTime,
            startTimeInNanoseconds
        )
    }

    // Clamps the time into the range and seeks one nanosecond short of the next frame, landing
    // inside the frame that holds the time; at 30 fps seeking 1 s goes to about 1.0333 s. The
    // clamped value is returned for currentTimeNanos.
    var setCurrentTimeInNanoseconds: (Long) -> Long = { time ->
        val videoTime = LoopMath.clamp(time, startTimeInNanoseconds, endTimeInNanoseconds)
        // Always jump to next frame
        videoState.seekTo((selectedVideo?.toGlobalTime(videoTime) ?: videoTime) + singleFrameDuration - 1)
        videoTime
    }

    // A negative stored end means no end was set, so the full duration is used.
    var getEndTimeInNanoseconds: () -> Long = {
        val selectedVideo = selectedVideo
        val endTime = if (selectedVideo != null) selectedVideo.trimEnd else trimSettings.endTime
        if (endTime < 0) videoDurationInNanoseconds else endTime
    }

    // Keeps the end at least half a second after the start, capped at the duration; e.g. start 1 s
    // and a request for 1.2 s yields 1.5 s.
    var setEndTimeInNanoseconds: (Long) -> Unit = { time ->
        val selectedVideo = selectedVideo
        if (selectedVideo != null) {
            selectedVideo.trimEnd = LoopMath.clamp(
                time,
                MathExtensions.atMost(selectedVideo.trimStart + HALF_SECOND_NANOS, videoDurationInNanoseconds),
                selectedVideo.duration
            )
        } else {
            trimSettings.endTime = LoopMath.clamp(
                time,
                MathExtensions.atMost(startTimeInNanoseconds + HALF_SECOND_NANOS, videoDurationInNanoseconds),
                videoDurationInNanoseconds
            )
        }
    }
        set(value) {
            // Replacing the end setter also turns off the direct trim settings path.
            usesDefaultSetters = false
            field = value
        }

    init {
        setWillNotDraw(false)
    }

    // Copies durationTextPaint on first use only; later changes of that paint are not reflected.
    val drawableFont by lazy {
        TextPaintHelper(Typeface.DEFAULT).also { it.paint.set(durationTextPaint) }
    }

    // Called on touch up with the handle that was dragged, after the seek has been stopped.
    var onSeekDone: (Thumb) -> Unit = {}

    // In default global mode the duration passed is dragDuration from touch down; otherwise the
    // start is pulled back so the range fits, e.g. duration 10 s, length 4 s, start 7 s gives 6 s
    // to 10 s.
    var setStartAndDuration: (Long, Long) -> Unit = { start, duration ->
        if (selectedVideo == null && usesDefaultSetters) {
            trimSettings.setStartAndDuration(start, dragDuration, TimeUnit.NANOSECONDS)
        } else {
            val x = MathExtensions.atMost(start, videoDurationInNanoseconds - duration)
            startTimeInNanoseconds = x
            endTimeInNanoseconds = x + duration
        }
    }

    /**
     * Ids of the pending frame requests that are not used by the current draw pass.
     */
    private val frameIndexList = ArrayList<Int>(10_000)

    /**
     * The time that is currently selected while the time thumb is dragged
     */
    private var currentTimeNanos: Long = 0
    // Wall-clock time of the latest limit hit, the start of the colour fade.
    private var limitReachedTimeMillis: Long = 0
    // startHandleUpdateLoop assigns this on every pass, so while a limit stays reached the
    // timestamp keeps refreshing and the fade stays near full strength.
    private var limitReached: Boolean = false
        set(value) {
            field = value
            if (value) {
                limitReachedTimeMillis = System.currentTimeMillis()
            }
        }

    /**
     * Position of the start thumb when the user starts to drag
     */
    private var dragStartPosition = 0f

    /**
     * When the user starts to drag one of the thumbs this value will be set to [startTimeInNanoseconds]
     */
    private var dragStartTime: Long = 0

    /**
     * When the user starts to drag one of the thumbs this value will be set to [endTimeInNanoseconds] - [startTimeInNanoseconds]
     */
    private var dragDuration: Long = 0

    /**
     * If the user move a thumb on the timeline this value will be set to the thumb that is touched.
     */
    var currentDraggingThump: Thumb? = null

    /**
     * Time that is added per second while the finger rests beyond the edges of the time line.
     * Negative values reduce the start time, positive values increase the end time.
     */
    private var accelerationNanos: Long = 0
    // Created on touch down when the event is consumed and detached on touch up.
    private var tooltip: Tooltip? = null
    // Kept so a new focus change can cancel a running animation instead of running two at once.
    private var zoomAnimator: Animator? = null
    // Acquired on window attach and released on state detach; while null, no thumbnails are
    // requested.
    private var thumbnailRenderer2: VideoThumbnailGenerator? = null

    /**
     * The time offset of the time view port
     */
    private var timeViewOffset: Long = 0
        set(value) {
            // Time, relative to minVisibleTimeInNano, shown at the left edge of the span; with
            // zoom it fixes the time-to-x mapping.
            field = value
            invalidate()
        }

    /**
     * A video that will be shown in the time line, instead of the settings from [VideoState].
     */
    var selectedVideo: CompositionPart? = null
        set(value) {
            // Switching the part makes every default getter and setter use that part's local times
            // and trims.
            field = value
            invalidate()
        }

    open var startTimeInNanoseconds: Long
        get() = getStartTimeInNanoseconds()
        set(value) {
            setStartTimeInNanoseconds(value)
            invalidate()
        }

    open var endTimeInNanoseconds: Long
        get() = getEndTimeInNanoseconds()
        set(value) {
            setEndTimeInNanoseconds(value)
            invalidate()
        }

    // While the playhead is dragged, the value last returned by the setter is used instead of
    // reading the video state, which may lag behind the seek.
    open var currentTimeInNanoseconds: Long
        get() {
            return if (currentDraggingThump === Thumb.TIME) {
                currentTimeNanos
            } else {
                getCurrentTimeInNanoseconds()
            }
        }
        set(value) {
            currentTimeNanos = setCurrentTimeInNanoseconds(value)
            invalidate()
        }

    // True when the start is at or before zero and the range spans the whole visible duration,
    // e.g. 0 to 20 s of a 20 s video with no visible limit.
    val hasDefaultValues: Boolean
        get() {
            val startTime = getStartTimeInNanoseconds()
            val endTime = getEndTimeInNanoseconds()
            return startTime <= 0 && endTime - startTime >= maxVisibleDurationInNano
        }

    // Length of the selected part when there is one, otherwise of the whole video state.
    val videoDurationInNanoseconds: Long
        get() {
            val selectedVideo = selectedVideo
            return if (selectedVideo != null) {
                selectedVideo.duration
            } else {
                videoState.durationInNano
            }
        }

    /**
     * Returns the duration that can be displayed, the video duration limited by
     * [maxVisibleTimeInNano] - [minVisibleTimeInNano].
     */
    val maxVisibleDurationInNano: Long
        get() = MathExtensions.atMost(videoDurationInNanoseconds, maxVisibleTimeInNano - minVisibleTimeInNano)

    /**
     * True while the limit reached color animation is running.
     */
    val isLimitReachedAnimating: Boolean
        get() = selectedVideo == null && System.currentTimeMillis() - limitReachedTimeMillis < limitReachedColorAnimationTime

    // Rounded to whole frames per second, e.g. 29.97 becomes 30; 60 when unknown.
    private val frameRate: Int
        get() = (loadState.videoSource?.fetchFormatInfo()?.frameRate ?: 60.0).roundToInt()

    // Multiplies before converting to seconds to keep precision: 10 s at 30 fps gives 300 frames.
    private val totalFrameCount: Int
        get() = TimeUnitConverter.convert(
            videoDurationInNanoseconds * frameRate,
            TimeUnit.NANOSECONDS,
            TimeUnit.SECONDS
        ).toInt()

    /**
     * Duration from [startTimeInNanoseconds] to [endTimeInNanoseconds]
     */
    private val trimDurationInNanoseconds: Long
        get() = endTimeInNanoseconds - startTimeInNanoseconds

    /**
     * Width from padding left to width - padding right.
     */
    private val spanWidth: Int
        get() = width - paddingRight - paddingLeft

    // Each access obtains a new MultiRect; callers in this class tie it to a recycler so it is
    // returned after use.
    private val timelineRect: MultiRect
        get() {
            val spanHeight = height - paddingTop - paddingBottom
            return MultiRect.obtainInt(
                paddingLeft,
                paddingTop,
                paddingLeft + spanWidth,
                paddingTop + spanHeight
            )
        }

    /**
     * @return the selected range including the range thumbs
     */
    private val rangeBorderRect: MultiRect
        get() {
            // Grows the selection by the handle width horizontally and the border thickness
            // vertically, giving the outer shape of the range handles.
            val area = selectedRangeRect
            area.expand(timeLineRangeThumbWidth, timeLineRangeBorderThickness)
            return area
        }

    /**
     * @return the selected range between start and end time
     */
    private val selectedRangeRect: MultiRect
        get() {
            // The end is kept at no less than the start x and its time at no less than 1 ns, so
            // the rect never has negative width.
            val spanHeight = (height - paddingTop).toFloat() - paddingBottom
            val startX = timeToPosX(startTimeInNanoseconds)
            val endX = MathExtensions.atLeast(timeToPosX(MathExtensions.atLeast(endTimeInNanoseconds, 1L)), startX)
            return MultiRect.obtainRect(
                startX,
                paddingTop.toFloat(),
                endX,
                paddingTop + spanHeight
            )
        }

    /**
     * @return the rect of the whole widget including the padding
     */
    private val fullRect: MultiRect
        get() {
            // Covers the whole view, padding included; used as the layer bounds for the
            // thumbnails.
            val spanHeight = height - paddingTop - paddingBottom
            return MultiRect.obtainInt(
                0,
                0,
                paddingLeft + spanWidth + paddingRight,
                paddingTop + spanHeight + paddingBottom
            )
        }

    // A rect of handle width just left of the selection; reused for drawing marks and for hit
    // testing.
    private val startThumbRect: MultiRect
        get() {
            val area = selectedRangeRect
            area.setRight(area.getLeft())
            area.setLeft(area.getLeft() - timeLineRangeThumbWidth)
            return area
        }

    // A rect of handle width just right of the selection.
    private val endThumbRect: MultiRect
        get() {
            val area = selectedRangeRect
            area.setLeft(area.getRight())
            area.setRight(area.getRight() + timeLineRangeThumbWidth)
            return area
        }

    // A strip of timeLineThumbWidth centred on the current time's x.
    private val playThumbRect: MultiRect
        get() {
            val center = timeToPosX(currentTimeInNanoseconds)
            val pad = timeLineThumpPadding
            return MultiRect.obtainRect(
                center - timeLineThumbWidth / 2f, pad, center + timeLineThumbWidth / 2f, height - pad
            )
        }

    /**
     * Reset the time view port to the best fit for the current trim duration
     */
    fun resetTimeView() {
        // Immediate refit without animation.
        updateFocus( /* animated = */false)
    }

    /**
     * Changes the time view to fit the trim duration.
     */
    private fun updateFocus(animated: Boolean = true) {
        // Does nothing when auto zoom is off. The zoom makes the trimmed range fill the span and
        // the offset puts its start at the left edge; e.g. a 60 s video trimmed to 15 s gives zoom
        // 4.
        if (autoZoomEnabled) {
            // Cancels a running animation first so two animators don't write the same properties.
            zoomAnimator?.cancel()
            val trimDuration = MathExtensions.atLeast(endTimeInNanoseconds - startTimeInNanoseconds, 1L)
            val newZoom = videoDurationInNanoseconds.toFloat() / trimDuration
            val newTimeOffset = startTimeInNanoseconds

            if (animated) {
                val zoomAnimator2 = AnimatorSet()

                // Found by name through reflection, which is why the timeViewZoom setter stays
                // public.
                val animatorTimeZoom = ObjectAnimator.ofFloat(this, "timeViewZoom", timeViewZoom, newZoom)
                animatorTimeZoom.interpolator = AccelerateDecelerateInterpolator()

                // Long offsets are animated as doubles and rounded back, since the evaluator works
                // on Number values.
                val animatorTimeOffset = ValueAnimator.ofObject(DoubleEvaluator(), *arrayOf<Number>(timeViewOffset, newTimeOffset))
                animatorTimeOffset.addUpdateListener { valueAnimator ->
                    timeViewOffset = (valueAnimator.animatedValue as Double).roundToLong()
                }
                animatorTimeOffset.interpolator = DecelerateInterpolator()

                zoomAnimator2.playTogether(animatorTimeZoom, animatorTimeOffset)
                // Half a second animation starting after a short delay.
                zoomAnimator2.duration = 500
                zoomAnimator2.startDelay = 100
                zoomAnimator2.start()
                zoomAnimator = zoomAnimator2
            } else {
                timeViewZoom = newZoom
                timeViewOffset = newTimeOffset
            }
        }
    }

    // The playhead moves with playback, so every presentation time change only needs a redraw.
    @OnEvent("VideoState.PRESENTATION_TIME")
    @MainThread
    fun onPresentationTimeChanged() {
        // Redraw only; time values are read again in draw.
        invalidate()
    }

    /**
     * Drops the cached frames of videos that are no longer part of the composition.
     */
    @OnEvent("VideoCompositionSettings.VIDEO_LIST_CHANGED", "VideoCompositionSettings.VIDEO_START_TIME")
    @MainThread
    fun onVideoListChanged() {
        // Only in composition mode; with a selected part the cache keeps that part's source.
        if (selectedVideo == null) {
            lock.write {
                // Copies the keys first so removing entries does not change the set being read.
                val removedSources = ArrayList(frameCache.keys)
                for (part in videoComposition.getParts()) {
                    removedSources.remove(part.videoSource)
                }
                for (source in removedSources) {
                    frameCache.remove(source)
                }
            }
        }
        // Animated refit, since the composition length may have changed.
        updateFocus(true)
    }

    /**
     * Updates the time view while a range thumb is dragged beyond the edges and updates the tooltip.
     * Reschedules itself as long as a thumb is dragged.
     */
    fun startHandleUpdateLoop(startTime: Long = System.currentTimeMillis()) {
        // The startTime passed by the reposted call is the previous pass's time, so timeDiff is
        // the time between passes in milliseconds.
        val currentTimeMillis = System.currentTimeMillis()
        if (currentDraggingThump == Thumb.START || currentDraggingThump == Thumb.END) {
            val acceleration = accelerationNanos
            val timeDiff = currentTimeMillis - startTime
            if (autoZoomEnabled && timeDiff > 0 && acceleration != 0L) {
                // Scales the per-second rate to the elapsed time: 2,000,000,000 ns per second over
                // 16 ms gives 32,000,000 ns.
                val offset = (acceleration / (1000f / timeDiff)).roundToLong()
                if (offset < 0) {
                    // A negative rate moves the start earlier; a positive one pushes the end
                    // later.
                    startTimeInNanoseconds += offset
                } else {
                    endTimeInNanoseconds += offset
                }
                // Scrolls the window with the range but keeps the moving edge within
                // rubberBandOffset pixels of the view edge.
                timeViewOffset = LoopMath.clamp(
                    timeViewOffset + offset,
                    startTimeInNanoseconds - distanceToNanos(rubberBandOffset),
                    endTimeInNanoseconds - distanceToNanos(spanWidth - rubberBandOffset)
                )
            }
        }
        val tooltip = tooltip
        // Time shown by the tooltip for the dragged handle; -1 when nothing is dragged, so no
        // plain time label is set.
        val time = when (currentDraggingThump) {
            Thumb.SCROLL -> startTimeInNanoseconds
            Thumb.START -> startTimeInNanoseconds
            Thumb.TIME -> currentTimeInNanoseconds
            Thumb.END -> endTimeInNanoseconds
            else -> -1L
        }
        val trimDuration = trimDurationInNanoseconds
        // Limits apply only in global trim mode; the 1 ns tolerances let a clamped duration count
        // as touching its limit.
        val isTooShort = checkLimits && selectedVideo == null && trimDuration < trimSettings.minTrimTime
        val isMinReached = checkLimits && selectedVideo == null && trimDuration <= trimSettings.minTrimTime + 1
        val isMaxReached = checkLimits && selectedVideo == null && trimDuration >= trimSettings.maxTrimTime - 1
        val isAtStart = startTimeInNanoseconds <= 0
        val isAtEnd = endTimeInNanoseconds >= videoDurationInNanoseconds
        // Nothing counts as reached while the full range is selected; start and end handles also
        // check their own edge, scroll and playhead only the video ends.
        limitReached = if (!hasDefaultValues) {
            when (currentDraggingThump) {
                null -> false
                Thumb.START -> isAtStart || isMinReached || isMaxReached
                Thumb.END -> isAtEnd || isMinReached || isMaxReached
                else -> isAtStart || isAtEnd
            }
        } else {
            false
        }
        if (tooltip != null) {
            val thumb = currentDraggingThump
            // The limit label wins for start and end handles unless the handle sits at the video
            // edge with the maximum also reached.
            if ((isMinReached || isMaxReached) &&
                (thumb == Thumb.START && (!isAtStart || !isMaxReached) || thumb == Thumb.END && (!isAtEnd || !isMaxReached))
            ) {
                tooltip.setText(limitLabel(isMinReached))
                tooltip.positionAt(timeToPosX(time), -5 * uiDensity)
            } else if (isTooShort && currentDraggingThump != Thumb.TIME) {
                tooltip.setText(context.getString(R.string.trim_slider_too_short))
                tooltip.positionAt(timeToPosX(time), -5 * uiDensity)
            } else if (time >= 0) {
                tooltip.setText(formatTime(time))
                tooltip.positionAt(timeToPosX(time), -5 * uiDensity)
            }
        }
        // Reposts with this pass's time, so the loop runs about once per message loop turn until
        // touch up clears the handle.
        if (currentDraggingThump != null) {
            post { startHandleUpdateLoop(currentTimeMillis) }
        }
    }

    /**
     * This method cancels the pending frame requests for the given list of ids.
     */
    private fun releaseCachedFrames(ids: List<Int>) {
        // Ids are collected first and removed afterwards, because removing from the LinkedHashMap
        // while iterating it would throw.
        frameCacheLock.withLock {
            val idsToRemove = ArrayList<Int>()
            for ((key, value) in frameCloseablesById) {
                if (ids.contains(key)) {
                    idsToRemove.add(key)
                    value.close()
                }
            }
            for (id in idsToRemove) {
                frameCloseablesById.remove(id)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(rawEvent: MotionEvent): Boolean {
        // All temporary rects of this event are tied to this recycler and returned at the end.
        val recycler = Recycler.requireRecycler()
        var consumed = false

        // Without a duration above 1 ns the event is left to the superclass.
        if (hasVideoDuration()) {
            val touchGesture = MotionEvent2TouchGesture.obtainDefault(rawEvent) setRecycler recycler
            // Touch down stores the baselines that later move events measure from.
            if (touchGesture.isActionDown()) {
                dragStartPosition = timeToPosX(startTimeInNanoseconds)
                dragStartTime = startTimeInNanoseconds
                dragDuration = endTimeInNanoseconds - startTimeInNanoseconds
                // Hit order is start handle, end handle, then playhead, so where expanded hit
                // areas overlap the start handle wins.
                if (controlsEnabled && touchGesture.isFirstPointerInRect(
                        (startThumbRect setRecycler recycler).also {
                            it.expand(timeLineRangeThumbTouchOffset)
                        })) {
                    currentDraggingThump = Thumb.START
                    consumed = true
                } else if (controlsEnabled && touchGesture.isFirstPointerInRect(
                        (endThumbRect setRecycler recycler).also {
                            it.expand(timeLineRangeThumbTouchOffset)
                        })) {
                    currentDraggingThump = Thumb.END
                    consumed = true
                } else if (autoZoomEnabled && touchGesture.isFirstPointerInRect(
                        (playThumbRect setRecycler recycler).also {
                            it.expand(timeLineRangeThumbTouchOffset)
                        })) {
                    currentDraggingThump = Thumb.TIME
                    consumed = true
                } else if (!autoZoomEnabled) {
                    currentDraggingThump = Thumb.TIME
                    consumed = true
                } else if (controlsEnabled) {
                    currentDraggingThump = Thumb.SCROLL
                    consumed = true
                } else {
                    currentDraggingThump = null
                }
                // Runs before the tooltip exists, so the first tooltip position comes from the
                // reposted pass.
                startHandleUpdateLoop()
                if (consumed) {
                    tooltip?.detach()
                    tooltip = Tooltip.create(this, "")
                    // Pauses if asked, and the second flag is false only for playhead drags.
                    videoState.startSeek(
                        currentDraggingThump != null && pauseWhenSeeking,
                        currentDraggingThump != Thumb.TIME
                    )
                }
            } else if (touchGesture.isActionUp()) {
                // Touch up removes the tooltip and ends the seek only if a handle was dragged.
                tooltip?.detach()
                tooltip = null
                val thumb = currentDraggingThump
                if (thumb != null) {
                    videoState.stopSeek()
                    onSeekDone(thumb)
                    currentDraggingThump = null
                }

                // Animated refit to the new range; updateFocus returns early when auto zoom is
                // off.
                updateFocus()
            } else {
                // Move events: recompute edge acceleration and apply the drag to the held handle.
                val boundingRect = timelineRect setRecycler recycler
                val shift = touchGesture.obtainDiff() setRecycler recycler
                // Nanoseconds of the drag-start duration per pixel; e.g. 10 s over 1000 px gives
                // 10,000,000 ns per px.
                val percent = dragDuration / boundingRect.getWidth()
                val begin = boundingRect.getLeft() - accelerationOffset
                val end = boundingRect.getRight() + accelerationOffset

                accelerationNanos = when {
                    // Rate grows by 20 times per-pixel time for each pixel beyond the zone, at
                    // least 1: 5 px past with the example above gives 1,000,000,000 ns per second.
                    shift.currentX < begin -> -MathExtensions.atLeast(percent * (begin - shift.currentX) * 20, 1f)
                    shift.currentX > end -> MathExtensions.atLeast(percent * (shift.currentX - end) * 20, 1f)
                    else -> 0f
                }.roundToLong()

                val timeX = convertPosToTime(shift.currentX)
                val type = currentDraggingThump
                if (type != null) {
                    when (type) {
                        Thumb.SCROLL -> {
                            // With auto zoom the range shifts against the finger and the view
                            // refits, so the strip seems to follow the finger; without it the sign
                            // is flipped.
                            val moveX = if (autoZoomEnabled) shift.xDiff else -shift.xDiff
                            // Pixels to time with the same scale as distanceToNanos.
                            val moveTime = (moveX * maxVisibleDurationInNano / (spanWidth * timeViewZoom)).roundToLong()
                            // Measured from dragStartTime and kept at zero or later.
                            val newStart = MathExtensions.atLeast(dragStartTime - moveTime, 0L)
                            setStartAndDuration(newStart, dragDuration)
                            currentTimeInNanoseconds = startTimeInNanoseconds
                            // Refit without animation so the range stays put while the strip
                            // moves.
                            updateFocus( /* animated = */false)
                        }
                        Thumb.START -> {
                            startTimeInNanoseconds = timeX
                            // The playhead follows the start handle so the preview shows the new
                            // start frame.
                            currentTimeInNanoseconds = startTimeInNanoseconds
                        }
                        Thumb.TIME -> currentTimeInNanoseconds = timeX
                        Thumb.END -> {
                            endTimeInNanoseconds = timeX
                            currentTimeInNanoseconds = endTimeInNanoseconds
                        }
                    }
                    consumed = true
                } else {
                    // Untracked touches move the playhead to 1 ns before the touched time.
                    currentTimeInNanoseconds = timeX - 1
                }
            }
        }

        // Redraws after every event since any branch may change times.
        postInvalidate()
        // Events not consumed still go to the superclass before the recycler is released.
        val ret = consumed || super.onTouchEvent(rawEvent)
        recycler.recycle()
        return ret
    }

    /**
     * Converts a coordinate on the screen to a time
     */
    private fun convertPosToTime(posX: Float, clamp: Boolean = true): Long {
        // Inverse of timeToPosX: with 0 padding, 1000 px span, zoom 2, 60 s visible and a 10 s
        // offset, x = 500 gives 500 × 60 / 2000 = 15 s, plus 10 s = 25 s.
        val timeOffset = minVisibleTimeInNano + timeViewOffset
        val time = ((posX - paddingLeft) * maxVisibleDurationInNano / (spanWidth * timeViewZoom)).roundToLong()
        // Only the relative part is clamped to the duration; draw passes false to get times beyond
        // either end.
        return timeOffset + (if (clamp) ClampUtils.clamp(time, 0L, videoDurationInNanoseconds) else time)
    }

    /**
     * Parse the given time into a label that contains minutes, seconds and a sub second part
     *
     * @param timeInNanoseconds the time that should be converted into a label
     */
    open fun formatTime(timeInNanoseconds: Long): String {
        // 83.45 s gives 1 minute, 23 seconds and fraction 4 in tenths; in frame mode at 30 fps the
        // 0.45 s part gives frame 13.
        val unit = TimeUnit.NANOSECONDS
        val timeInSeconds = TimeUnitConverter.convert(timeInNanoseconds, unit, TimeUnit.SECONDS)
        val minutes = timeInSeconds / 60
        val seconds = timeInSeconds - 60 * minutes
        val fraction = (
            if (displayFrameInsteadOfFractionOfSecond) timeInNanoseconds % NANOS_PER_SECOND / singleFrameDuration
            else TimeUnitConverter.convert(timeInNanoseconds, unit, TimeUnit.MILLISECONDS) % 1000 / 100
            ).toInt()

        // The three numbers are filled into the localized time format string.
        return resources.getString(R.string.trim_slider_time_format, minutes, seconds, fraction)
    }

    /**
     * Draw the small vertical lines in the range thumbs.
     */
    private fun drawThumbMarks(canvas: Canvas, area: MultiRect) {
        // Half the stroke width, so lines drawn at the edges stay inside the mark rect.
        val strokeWidth = timeLineRangeThumbMarkPaint.strokeWidth / 2f
        if (interpolateIndicatorColor) {
            val fromColor = timeLineRangeThumbMarkColor
            val toColor = timeLineRangeThumbMarkLimitColor
            // Blends each ARGB channel linearly by the fade fraction, 0 giving the normal colour
            // and 1 the limit colour.
            val fraction = LoopMath.clamp(limitReachedFraction(), 0f, 1f)
            timeLineRangeThumbMarkPaint.color = Color.argb(
                (Color.alpha(fromColor) + (Color.alpha(toColor) - Color.alpha(fromColor)) * fraction).roundToInt(),
                (Color.red(fromColor) + (Color.red(toColor) - Color.red(fromColor)) * fraction).roundToInt(),
                (Color.green(fromColor) + (Color.green(toColor) - Color.green(fromColor)) * fraction).roundToInt(),
                (Color.blue(fromColor) + (Color.blue(toColor) - Color.blue(fromColor)) * fraction).roundToInt()
            )
        } else {
            timeLineRangeThumbMarkPaint.color = timeLineRangeThumbMarkColor
        }
        // One vertical line at each side of the mark rect.
        canvas.drawLine(
            area.getLeft() + strokeWidth,
            area.getTop(),
            area.getLeft() + strokeWidth,
            area.getBottom(),
            timeLineRangeThumbMarkPaint
        )
        canvas.drawLine(
            area.getRight() - strokeWidth,
            area.getTop(),
            area.getRight() - strokeWidth,
            area.getBottom(),
            timeLineRangeThumbMarkPaint
        )
    }

    /**
     * Returns the cached frame for the given frame id and requests a new thumbnail if needed.
     */
    private fun loadFrameBitmap(frameId: Int): Bitmap? {
        // Frame id to time: frame 45 at 30 fps is 1.5 s.
        var frameTimeNanos = TimeUnitConverter.convert(frameId, TimeUnit.SECONDS, TimeUnit.NANOSECONDS) / frameRate

        val selectedVideo = selectedVideo
        val videoSource: VideoSource
        if (selectedVideo != null) {
            videoSource = selectedVideo.videoSource
        } else {
            // In composition mode the part under the global time, ignoring trims, is found and the
            // time made local to it; no part means no bitmap.
            val videoPart = getPartAtNanoTime(frameTimeNanos) ?: return null
            frameTimeNanos = videoPart.toLocalTime(frameTimeNanos)
            videoSource = videoPart.videoSource
        }
        val cache = frameCache[videoSource]

        lock.read {
            cache?.get(frameTimeNanos)
        }

        // A new request is sent unless a usable cached bitmap exists and no request for this id is
        // pending.
        var shouldRequestFrame = true
        lock.read {
            val cached = cache?.get(frameTimeNanos)
            val usable = cached != null && !cached.isRecycled
            if (usable && !frameCloseablesById.containsKey(frameId)) {
                shouldRequestFrame = false
            }
        }
        if (shouldRequestFrame) {
            frameCacheLock.withLock {
                // Requests a square thumbnail of view height; the returned handle is kept by frame
                // id until the result arrives or it is released.
                thumbnailRenderer2?.requestThumbnail(
                    videoSource,
                    frameTimeNanos,
                    height,
                    height,
                    frameId,
                    frameRequestListener
                )?.also { frameCloseablesById[frameId] = it }
            }
        }

        // Returns the nearest cached frame, so a neighbouring thumbnail fills in until the exact
        // one arrives.
        val entry = lock.read {
            frameCache[videoSource]?.getNearestEntry(frameTimeNanos)
        }
        return entry?.value
    }

    // Builds the tooltip text for the minimum or maximum trim limit.
    @SuppressLint("StringFormatInvalid")
    fun limitLabel(isMin: Boolean): String {
        return if (isMin) {
            if (showTimeInMinLabel) {
                context.getString(R.string.trim_slider_min_limit, formatTimeLabel(trimSettings.minTrimTime))
            } else {
                context.getString(R.string.trim_slider_min_limit)
            }
        } else {
            if (showTimeInMaxLabel) {
                context.getString(R.string.trim_slider_max_limit, formatTimeLabel(trimSettings.maxTrimTime))
            } else {
                context.getString(R.string.trim_slider_max_limit)
            }
        }
    }

    /**
     * Returns the selected video or the part of the composition at the given time
     */
    private fun getPartAtNanoTime(globalTime: Long, offset: Int = 0): CompositionPart? {
        // With a selected part that part is always returned; otherwise the offset picks a
        // neighbour of the part at the time, 1 being used to find the next one.
        return selectedVideo ?: videoComposition.getPart(globalTime, offset, ignoreTrim = true)
    }

    /**
     * @return 1 to 0 while the limit reached color animation runs, otherwise 0
     */
    private fun limitReachedFraction(): Float {
        // Goes linearly from 1 at the limit hit to 0 after the animation time: with 500 ms and 125
        // ms elapsed it gives 0.75.
        return if (isLimitReachedAnimating) {
            1 - MathExtensions.atMost(
                abs(System.currentTimeMillis() - limitReachedTimeMillis),
                limitReachedColorAnimationTime.toLong()
            ).toFloat() / limitReachedColorAnimationTime
        } else {
            0f
        }
    }

    // Gets a generator when first attached; the posted layout pass runs once the view is in the
    // window.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (thumbnailRenderer2 == null) {
            thumbnailRenderer2 = VideoThumbnailGenerator.acquire()
        }
        post {
            requestLayout()
        }
    }

    // Releases the generator, then closes and forgets every pending request before the superclass
    // detaches.
    override fun onStateDetached(stateHandler: StateHandler?) {
        attached = false
        thumbnailRenderer2?.release()
        thumbnailRenderer2 = null
        frameCacheLock.withLock {
            for ((_, closeable) in frameCloseablesById) {
                closeable.close()
            }
            frameCloseablesById.clear()
        }
        super.onStateDetached(stateHandler)
    }

    /**
     * Excludes the system gesture areas on the left and right edge, so that the thumbs can be
     * dragged there on API 29 and higher.
     */
    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int
    ) {
        super.onLayout(changed, l, t, r, b)
        if (Build.VERSION.SDK_INT >= 29) {
            // Both edges of the slider are excluded by the width of the system gesture insets, so
            // handles near the edges can be dragged.
            val insets = rootView.rootWindowInsets.systemGestureInsets
            gestureExclusionRects[0].set(0, 0, insets.left, height)
            gestureExclusionRects[1].set(width - insets.right, 0, width, height)
            systemGestureExclusionRects = gestureExclusionRects
        }
    }

    // Marks the view attached once it has a parent and refits the window to the new size.
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (parent != null) {
            attached = true
        }
        updateFocus( /* animated = */false)
    }

    /**
     * Draws the time line with the frame images, the range thumbs and the time thumb.
     */
    override fun draw(canvas: Canvas) {
        // Every rect obtained in this pass is tied to this recycler and released at the end.
        val recycler = Recycler.requireRecycler()
        super.draw(canvas)
        // Read once so all parts of the pass agree on it.
        val hasDefaultValues = hasDefaultValues
        val showSelectedAreaMask = drawInsideSelectedArea && !hasDefaultValues
        val corner = timeLineRangeCornerRadius

        val fullRect = fullRect setRecycler recycler
        val timeLineRect = timelineRect setRecycler recycler
        val timeRange = selectedRangeRect setRecycler recycler
        val timeLinesRangeRect = rangeBorderRect setRecycler recycler
        val timeThumb = playThumbRect setRecycler recycler
        // Marks are centred between the selection edge and the outer handle edge.
        val startThumb = markRect(
            (timeRange.getLeft() + timeLinesRangeRect.getLeft()) / 2,
            timeLinesRangeRect.centerY()
        ) setRecycler recycler
        val endThumb = markRect(
            (timeRange.getRight() + timeLinesRangeRect.getRight()) / 2,
            timeLinesRangeRect.centerY()
        ) setRecycler recycler

        // Tile count: a 1000 px by 100 px line with ratio 0.5 fits 20 tiles.
        val thumbNailAmountFloat = timeLineRect.getWidth() / (timeLineRect.getHeight() * targetFrameImageAspect)
        val totalFrames = totalFrameCount
        // Frames per tile are turned into a power-of-two bucket size, so tile frame slots stay
        // stable as the duration changes slightly.
        val buckets = MathExtensions.nextPowerOfTwo((totalFrames / thumbNailAmountFloat).roundToInt())
        val zoomSteps = MathExtensions.nextPowerOfTwo(timeViewZoom.roundToInt())
        // Number of frame slots over the whole video at this zoom: 300 frames with 16 buckets and
        // zoom step 1 gives 300 / 16 = 18 in integer math.
        val frameIndexWidth = totalFrames / MathExtensions.atLeast(buckets, 1) * zoomSteps

        val thumbnailRectTotalWidth = timeLineRect.getWidth() * timeViewZoom
        // Tile width in pixels: 1000 px at zoom 1 over 18 slots is about 55.6 px.
        val thumbnailWidth = thumbnailRectTotalWidth / frameIndexWidth

        val actualSpanDuration = videoDurationInNanoseconds
        // Tiles start at the later of the video start and the visible-range start.
        val relativeStartPosition = MathExtensions.atLeast(timeToPosX(0), timeToPosX(minVisibleTimeInNano))
        val relativeEndPosition = MathExtensions.atMost(
            timeToPosX(actualSpanDuration),
            timeToPosX(maxVisibleTimeInNano).takeIf { it > -1f } ?: Float.MAX_VALUE
        )

        // When the start is off screen, the first tile starts at the remainder so tiles stay on a
        // grid anchored at the video start: -130 px with 55.6 px tiles gives -18.8 px.
        val posX =
            if (relativeStartPosition < 0) {
                relativeStartPosition % thumbnailWidth
            } else relativeStartPosition

        val source = RectRecycler.obtain()
        Recycler.requireRecycler().also { it.addRect(source) } setRecycler recycler
        val destination = MultiRect.obtainRect(posX, timeLineRect.getTop(), thumbnailWidth + posX, timeLineRect.getBottom()) setRecycler recycler

        // A single selected video is drawn without part boundaries
        val annotatedRendering = selectedVideo != null
        // Thumbnails go into their own layer so the DST_IN dimming only affects them.
        if (frameIndexWidth > 0 && hasVideoDuration()) {
            canvas.saveLayer(fullRect, null, Canvas.ALL_SAVE_FLAG)
            // Starts with all pending ids; each id used below is removed, and the rest are closed
            // after the pass.
            frameIndexList.clear()
            frameCacheLock.withLock {
                frameIndexList.addAll(frameCloseablesById.keys)
            }

            try {
                // Places tiles left to right until past the view's right edge.
                while (destination.getLeft() < fullRect.getRight()) {
                    val srcTimeNanoSeconds = convertPosToTime(destination.getLeft(), false)
                    // Snaps the tile's time to a slot and maps the slot back to a frame number.
                    val frameStep = srcTimeNanoSeconds.toDouble() * frameIndexWidth / actualSpanDuration
                    var frameIndex = frameStep.roundToInt() * totalFrames / frameIndexWidth

                    // Looked up at least 1 ns in, so time zero still finds the first part.
                    val videoPart = getPartAtNanoTime(MathExtensions.atLeast(srcTimeNanoSeconds, 1L))
                    if (videoPart == null) {
                        // No part here: skip one tile width.
                        destination.offset(destination.getWidth(), 0f)
                        continue
                    }
                    // In composition mode a tile also stops at its part's end so thumbnails don't
                    // cross part boundaries.
                    val maxX = if (annotatedRendering) relativeEndPosition else
                        MathExtensions.atMost(relativeEndPosition, timeToPosX(videoPart.endTime))
                    val needsClipping = destination.getLeft() < relativeStartPosition || destination.getRight() > maxX
                    if (!annotatedRendering) {
                        // Keeps the frame inside the frames that belong to this part.
                        frameIndex = LoopMath.clamp(
                            frameIndex,
                            (videoPart.startTime * totalFrames / actualSpanDuration).toInt() + 1,
                            (videoPart.endTime * totalFrames / actualSpanDuration).toInt()
                        )
                    }
                    // This id is used now, so its pending request must not be closed.
                    frameIndexList.remove(frameIndex)
                    // A missing frame falls back to Bitmaps.NOTHING_BITMAP, so the loop can still advance
                    // the tile.
                    val bitmap = loadFrameBitmap(frameIndex) ?: Bitmaps.NOTHING_BITMAP
                    // Recycled bitmaps are skipped, moving on one tile.
                    if (bitmap.isRecycled) {
                        destination.offset(destination.getWidth(), 0f)
                        continue
                    }

                    // Falls back to the current source size if the bitmap's size cannot be read.
                    val bitmapWidth = try {
                        bitmap.width
                    } catch (e: Exception) {
                        source.width()
                    }
                    val bitmapHeight = try {
                        bitmap.height
                    } catch (e: Exception) {
                        source.height()
                    }
                    if (bitmapWidth != source.width() || bitmapWidth != source.height()) {
                        MultiRect.fitIntoInt(
                            MultiRect.obtain() setRecycler recycler,
                            destination.getWidth().roundToInt(),
                            destination.getHeight().roundToInt(),
                            bitmapWidth,
                            bitmapHeight,
                            true
                        ).round(source)
                    }

                    // Tiles crossing the visible start or the part end are drawn into a layer
                    // clipped to the allowed span.
                    if (needsClipping) {
                        val clipRect = (MultiRect.obtainRect(destination) setRecycler recycler).apply {
                            setLeft(MathExtensions.atLeast(getLeft(), relativeStartPosition))
                            setRight(MathExtensions.atMost(getRight(), maxX))
                        }
                        canvas.saveLayer(clipRect, null, Canvas.ALL_SAVE_FLAG)
                        try {
                            try {
                                canvas.drawBitmap(bitmap, source, destination, frameImagePaint)
                            } catch (e: Exception) {
                                // a frame that can't be drawn is skipped
                            }
                        } finally {
                            canvas.restore()
                        }
                        // After a clipped tile the next tile starts at the clip end; if already
                        // past it, drawing jumps to the next part's start or stops when no later
                        // part exists.
                        if (destination.getLeft() < maxX) {
                            destination.offsetTo(maxX, destination.getTop())
                        } else {
                            // Continue at the next part, if there is one after this part
                            val nextPart = getPartAtNanoTime(MathExtensions.atLeast(srcTimeNanoSeconds, 1L), 1)
                            if (nextPart != null && nextPart.startTime >= videoPart.endTime) {
                                destination.offsetTo(timeToPosX(nextPart.startTime) + 1, destination.getTop())
                            } else {
                                break
                            }
                        }
                    } else {
                        try {
                            // Unclipped tiles are drawn and the destination moves on one tile
                            // width.
                            canvas.drawBitmap(bitmap, source, destination, frameImagePaint)
                        } catch (e: Exception) {
                            // a frame that can't be drawn is skipped
                        }
                        destination.offset(destination.getWidth(), 0f)
                    }
                }
            } finally {
                // In the finally block so the dimming and the restore of the layer happen even if
                // drawing throws.
                if (drawOutsideSelectedArea) {
                    canvas.drawRect(
                        (MultiRect.obtainRect(fullRect) setRecycler recycler).apply { setRight(timeRange.getLeft()) },
                        outsidePaint
                    )
                    canvas.drawRect(
                        (MultiRect.obtainRect(fullRect) setRecycler recycler).apply { setLeft(timeRange.getRight()) },
                        outsidePaint
                    )
                }
                canvas.restore()
            }
        }
        // Closes requests for frames this pass did not use.
        releaseCachedFrames(frameIndexList)

        // Separate layer so the DST_OUT hole and DST_OVER mask only affect the range handles, not
        // the thumbnails.
        canvas.saveLayer(timeLinesRangeRect, null, Canvas.ALL_SAVE_FLAG)
        if (controlsEnabled) {
            // Default-range colour first, then either a blended colour or a switch once the fade
            // fraction passes 0.9.
            if (hasDefaultValues) {
                timeLineRangeThumbPaint.color = timeLineRangeThumbHasDefaultColor
            } else if (interpolateIndicatorColor) {
                val fromColor = timeLineRangeThumbColor
                val toColor = timeLineRangeThumbLimitReachedColor
                val fraction = LoopMath.clamp(limitReachedFraction(), 0f, 1f)
                timeLineRangeThumbPaint.color = Color.argb(
                    (Color.alpha(fromColor) + (Color.alpha(toColor) - Color.alpha(fromColor)) * fraction).roundToInt(),
                    (Color.red(fromColor) + (Color.red(toColor) - Color.red(fromColor)) * fraction).roundToInt(),
                    (Color.green(fromColor) + (Color.green(toColor) - Color.green(fromColor)) * fraction).roundToInt(),
                    (Color.blue(fromColor) + (Color.blue(toColor) - Color.blue(fromColor)) * fraction).roundToInt()
                )
            } else if (limitReachedFraction() > 0.9) {
                timeLineRangeThumbPaint.color = timeLineRangeThumbLimitReachedColor
            } else {
                timeLineRangeThumbPaint.color = timeLineRangeThumbColor
            }
            canvas.drawRoundRect(
                timeLinesRangeRect,
                corner,
                corner,
                timeLineRangeThumbPaint
            )
            // Cuts the selection out of the rounded rect, leaving the frame and handles.
            canvas.drawRect(timeRange, rangeBorderPaint)
        }
        if (showSelectedAreaMask) {
            // Drawn behind the handle frame inside this layer.
            canvas.drawRect(timeRange, selectedAreaPaint)
        }
        canvas.restore()
        // Marks are drawn after the restore, so the hole cut in the layer does not remove them.
        if (controlsEnabled) {
            drawThumbMarks(canvas, startThumb)
            drawThumbMarks(canvas, endThumb)
        }
        if (advancedInformationMode && controlsEnabled) {
            // No label for an empty or negative range.
            val timeDuration = MathExtensions.atLeast(endTimeInNanoseconds - startTimeInNanoseconds, 0L)
            if (timeDuration > 0) {
                val text = formatTime(timeDuration)

                val textBounds = drawableFont.getTextBounds(text, 12 * uiDensity) setRecycler recycler
                val bgRect = MultiRect.obtainRect(textBounds).apply {
                    expand(uiDensity * 8, 8 * uiDensity)
                } setRecycler recycler
                canvas.save()
                try {
                    // Puts the label's right edge at the selection's right edge, bounded by the
                    // view, and its top at the selection's top.
                    canvas.translate(
                        MathExtensions.atMost(timeRange.getRight(), fullRect.getRight()) - bgRect.getWidth() - bgRect.getLeft(),
                        timeRange.getTop() - bgRect.getTop()
                    )
                    canvas.drawRect(bgRect, durationBackgroundPaint)
                    canvas.drawText(text, 0f, 0f, drawableFont.paint)
                } finally {
                    canvas.restore()
                }
            }
        }

        // Thumb
        if (currentDraggingThump === Thumb.TIME || currentDraggingThump == null) {
            // The playhead shows only when idle or being dragged, with a corner radius equal to
            // its width.
            canvas.drawRoundRect(
                timeThumb,
                timeThumb.width(),
                timeThumb.width(),
                timeThumbPaint
            )
        }
        // Keeps redrawing while the limit fade is still visible.
        if (limitReachedFraction() > 0.0001f) {
            // redraw until the limit reached animation is finished
            postInvalidate()
        }
        recycler.recycle()
    }

    // A mark rect of the configured size centred on the given point.
    private fun markRect(posX: Float, posY: Float): MultiRect {
        return MultiRect.obtainRect(
            posX - timeLineRangeThumbMarkWidth / 2f,
            posY - timeLineRangeThumbMarkHeight / 2f,
            posX + timeLineRangeThumbMarkWidth / 2f,
            posY + timeLineRangeThumbMarkHeight / 2f
        )
    }

    // Durations of 0 or 1 ns count as no video for touch and draw.
    private fun hasVideoDuration(): Boolean {
        return videoDurationInNanoseconds > 1
    }

    // With 0 padding, 1000 px span, zoom 2, 60 s visible and a 10 s offset, 25 s maps to 1000 × 2
    // × 15 / 60 = 500 px; the visible duration is kept at least 1 to avoid dividing by zero.
    private fun timeToPosX(timeInNanoseconds: Long): Float {
        return (paddingLeft + spanWidth * timeViewZoom * (timeInNanoseconds - timeViewOffset - minVisibleTimeInNano) /
            MathExtensions.atLeast(maxVisibleDurationInNano, 1.0)).toFloat()
    }

    // Pixel distance to time at the current zoom: 10 px on a 1000 px span at zoom 2 with 60 s
    // visible is 0.3 s.
    fun distanceToNanos(distanceInPixel: Float): Long {
        return (distanceInPixel * maxVisibleDurationInNano / (spanWidth * timeViewZoom)).roundToLong()
    }

    // State lookups and the default listener used by the trim slider.
    private val emptyListener: (Any?) -> Unit = { _ -> }

    // Function object that fetches the TrimSettings model from the provider's state handler each
    // time it is invoked.
    private class TrimObservable(val provider: StateHandlerProvider) : () -> StateObservable {
        override fun invoke(): StateObservable =
                provider.stateHandler.getStateModel(TrimSettings::class.java)
    }

    // Same lookup for the video composition settings.
    private class CompositionObservable(val provider: StateHandlerProvider) : () -> StateObservable {
        override fun invoke(): StateObservable =
                provider.stateHandler.getStateModel(VideoCompositionSettings::class.java)
    }

    // Same lookup for the video state.
    private class VideoStateObservable(val provider: StateHandlerProvider) : () -> StateObservable {
        override fun invoke(): StateObservable =
                provider.stateHandler.getStateModel(VideoState::class.java)
    }

    // Same lookup for the load state.
    private class LoadStateObservable(val provider: StateHandlerProvider) : () -> StateObservable {
        override fun invoke(): StateObservable =
                provider.stateHandler.getStateModel(LoadState::class.java)
    }

    // Defaults are mutable fields read while a slider is constructed, so changing them affects
    // only sliders created afterwards.
    companion object {
        const val NANOS_PER_SECOND = 1_000_000_000L
        /**
         * Smallest gap kept between start and end by the default setters.
         */
        const val HALF_SECOND_NANOS = 500_000_000L

        /**
         * Do not show the seconds in the min label.
         */
        @JvmField
        var defaultShowTimeInMinLabel = false

        /**
         * Do not show the seconds in the max label.
         */
        @JvmField
        var defaultShowTimeInMaxLabel = false
        @JvmField
        var defaultDisplayFrameInsteadOfFractionOfSecond = false
        @JvmField
        var defaultTargetFrameImageAspect = 0.3409091f
        @JvmField
        var defaultTimeLineOutsideAlpha = 0.3f
        /**
         * Size defaults are in density-independent units and multiplied by uiDensity when the
         * properties are created.
         */
        @JvmField
        var defaultTimeLineThumpPadding = 4f
        @JvmField
        var defaultTimeLineThumbWidth = 4f
        @JvmField
        var defaultTimeLineRangeCornerRadius = 4f
        @JvmField
        var defaultTimeLineRangeThumbWidth = 24f
        @JvmField
        var defaultTimeLineRangeBorderThickness = 4f
        @JvmField
        var defaultTimeLineRangeThumbMarkWidth = 8f
        @JvmField
        var defaultTimeLineRangeThumbMarkHeight = 20f
        @JvmField
        var defaultTimeLineRangeThumbMarkThickness = 2f
        @JvmField
        var defaultTimeLineRangeThumbTouchOffset = 46f
        @JvmField
        var defaultAccelerationOffset = 23f
        /**
         * Milliseconds, converted to Int for the theme property.
         */
        @JvmField
        var defaultLimitReachedColorAnimationTime = 500L

        /**
         * Colour resources are resolved to colours once, when each slider is constructed.
         */
        @ColorRes
        @JvmField
        var defaultTimeLineThumbColorRes = CoreR.color.trim_slider_thumb
        @ColorRes
        @JvmField
        var defaultTimeLineRangeThumbHasDefaultColorRes = CoreR.color.trim_slider_range_thumb_default
        @ColorRes
        @JvmField
        var defaultTimeLineRangeThumbLimitReachedColorRes = CoreR.color.trim_slider_range_thumb_limit
        @ColorRes
        @JvmField
        var defaultTimeLineRangeThumbMarkLimitColorRes = CoreR.color.trim_slider_range_thumb_mark_limit
        @ColorRes
        @JvmField
        var defaultTimeLineRangeThumbColorRes = CoreR.color.trim_slider_range_thumb
        @ColorRes
        @JvmField
        var defaultTimeLineRangeThumbMarkColorRes = CoreR.color.trim_slider_thumb
        @ColorRes
        @JvmField
        var defaultDurationTimeBackgroundColorRes = CoreR.color.trim_slider_duration_background
        @ColorRes
        @JvmField
        var defaultDurationTimeTextColorRes = CoreR.color.trim_slider_duration_text
        @ColorRes
        @JvmField
        var defaultTimeLineSelectedAreaColorRes = CoreR.color.trim_slider_selected_area
    }

    /**
     * The part of the slider that is dragged by the user.
     */
    enum class Thumb {
        /**
         * SCROLL moves the whole range, START and END move one edge, and TIME moves the playhead.
         */
        SCROLL, START, TIME, END
    }
}
