package app.overlay

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20
import android.util.DisplayMetrics
import app.layout.Easing
import app.layout.GestureMath
import app.layout.TouchGesture
import app.layout.SpriteVector as TransformedVector
import app.geometry.RecyclerScope as RecyclerPool
import app.geometry.TransformMatrix
import app.geometry.setRecycler
import app.ui.UiStyle
import app.ui.layer.BitmapEdge
import app.ui.layer.BitmapEdgePair
import app.ui.layer.CornerEdge as EdgeHandle
import app.effect.shader.StickerDrawProgram
import app.effect.shader.TextColorCutProgram
import events.SourceAnnotation as OnEvent
import request.RenderRequest as DrawRequest
import app.snapping.SnappingHelper as SnapHelper
import app.state2.StateChangeListener
import app.obvilix.ObviLixHelper
import gl.quad.GlScissor as ClearScissorQuad
import gl.quad.GlRect as QuadLayer
import render.surface.CanvasTexture
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.ObviLix
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Renders a text design layer from a cached canvas texture and draws its editing UI.
 */
@SuppressLint("ViewConstructor")
open class StickerRenderer2(stateHandler: StateHandler, settings: ObviLixLayerSettings) :
    SpriteLayer(stateHandler, settings), StateChangeListener {

    /**
     * Constants and tunables shared by every instance; the snap values are read once, when each
     * instance builds its snapHelper.
     */
    companion object {
        /**
         * Upper bound on each side of the cached text texture, applied in renderTextureBitmap
         * after the side lengths are derived from the target area.
         */
        const val MAX_TEXTURE_SIZE = 2048
        /**
         * Lower bound on the requested cache area in loadBitmapCache, and also the smallest change
         * in area that triggers a re-render.
         */
        const val MIN_CACHE_PIXELS = 16384

        /**
         * RGBA in the 0..1 range, passed to the sticker program as its background color on every
         * textured draw.
         */
        @JvmField var OVERLAY_COLOR: FloatArray = floatArrayOf(24f / 255f, 24f / 255f, 24f / 255f, 1f)
        @JvmField var MIN_SNAP_DISTANCE = 5f
        /**
         * Handed to the snap helper as its minDistance when the helper is constructed.
         */
        @JvmField var MAX_SNAP_DISTANCE = 10f
        /**
         * The four paddings and two center flags are copied into snapHelper at construction, so
         * changing them later only affects instances created afterwards.
         */
        @JvmStatic var SNAP_PADDING_TOP = 0.05f
        @JvmStatic var SNAP_PADDING_LEFT = 0.05f
        @JvmStatic var SNAP_PADDING_RIGHT = 0.05f
        @JvmStatic var SNAP_PADDING_BOTTOM = 0.05f
        @JvmStatic var SNAP_TO_VERTICAL_CENTER = true
        @JvmStatic var SNAP_TO_HORIZONTAL_CENTER = true
        /**
         * Both angle sets include 0 and 360. The coarse set steps by 90°, the fine set by 45°.
         */
        @JvmField var COARSE_ROTATION_ANGLES = floatArrayOf(0f, 90f, 180f, 270f, 360f)
        @JvmStatic var FINE_ROTATION_ANGLES = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)
        /**
         * The array passed to each new snapHelper; it defaults to the fine 45° set.
         */
        @JvmStatic var rotationSnapAngles: FloatArray = FINE_ROTATION_ANGLES
    }

    val layerSettings: ObviLixLayerSettings = settings

    /**
     * The identity hash makes the tag differ per instance; it is also the name given to the worker
     * task.
     */
    protected val logTag: String = "StickerRenderer" + System.identityHashCode(this)

    /**
     * Renders the laid-out text into glTexture, either on the caller's thread or through the
     * worker, depending on loadBitmapCache's forceSync.
     */
    val bitmapRenderTask: BitmapRenderTask = BitmapRenderTask()

    protected val paint: Paint = Paint()

    /**
     * Multiplies pendingCacheSize in renderTextureBitmap; at 1 the target area equals the
     * requested pixel count.
     */
    protected val densityScale: Float = 1f

    /**
     * -1 means no size has been recorded, which makes the next loadBitmapCache render regardless
     * of the size threshold. refresh and onRebound reset it to -1.
     */
    private var lastCacheSize: Long = -1L
    /**
     * The clamped pixel count handed to the render task; written just before the task is started.
     */
    private var pendingCacheSize: Long = -1L
    /**
     * Final clamp on the target area in loadBitmapCache.
     */
    private val maxCacheSize: Long = Long.MAX_VALUE

    /**
     * Built once per instance from the companion values as they stand at construction time.
     */
    protected var snapHelper: SnapHelper = SnapHelper(
        minDistance = MAX_SNAP_DISTANCE,
        paddingLeft = SNAP_PADDING_LEFT,
        paddingTop = SNAP_PADDING_TOP,
        paddingRight = SNAP_PADDING_RIGHT,
        paddingBottom = SNAP_PADDING_BOTTOM,
        enableHorizontalCenterSnap = SNAP_TO_HORIZONTAL_CENTER,
        enableVerticalCenterSnap = SNAP_TO_VERTICAL_CENTER,
        snapAngles = rotationSnapAngles,
        stateHandler = stateHandler
    )

    /**
     * Display size, whose product caps the cache area so the texture never needs more pixels than
     * the screen holds.
     */
    private val displayMetrics: DisplayMetrics = resources.displayMetrics
    /**
     * Image rect from setImageRect. Its width and height feed every vector transform, and an empty
     * rect makes requestBitmapCache refuse to render.
     */
    protected val bounds: Rect = Rect()
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0

    /**
     * The editing frame and handles drawn over the sprite; onMotionEvent hit-tests it to decide
     * between moving, pinching and rotating.
     */
    protected val uiOverlay: BitmapEdgePair = BitmapEdgePair(UiStyle.Preset.DEFAULT)
    /**
     * Stays 2 until setImageRect receives a rect with both sides positive. Size and padding are
     * divided by it for the UI, and size is multiplied by it again when a handle drag is written
     * back.
     */
    private var uiScaleFactor: Float = 2f

    /**
     * Lays out and draws the text; its aspectRatio decides the shape of the texture.
     */
    protected val textRenderer: ObviLixHelper = ObviLixHelper(stateHandler)

    /**
     * Size of the last rendered texture, written by setSourceSize from the render task and used to
     * shape every sprite rect.
     */
    private var sourceWidth: Int = 0
    private var sourceHeight: Int = 0

    /**
     * Forces the next render to lay the text out again; refresh sets it and renderTextureBitmap
     * clears it after layout.
     */
    @Volatile private var textureDirty: Boolean = false
    /**
     * Set when refresh is deferred because a render is already running and the call is not forced.
     */
    @Volatile private var refreshPending: Boolean = false
    /**
     * Only one render at a time: loadBitmapCache sets this before starting the task, finishRender
     * clears it, and requestBitmapCache and loadBitmapCache return early while it is set.
     */
    @Volatile private var rendering: Boolean = false

    /**
     * Set by renderTextureBitmap once a size passes the bounds checks. It is cleared by onRebound,
     * and by onDrawLayer when glTexture is not ready, which sends drawing back to the
     * request-and-flag path.
     */
    @Volatile
    private var textureReady: Boolean = false

    /**
     * isRotating is set only when a gesture starts on a BitmapEdge handle. isPinching is set then
     * too, or when the gesture starts on an EdgeHandle.
     */
    private var isRotating: Boolean = false
    private var isPinching: Boolean = false
    /**
     * Sprite center at gesture start; while pinching, each move pins the gesture's local point
     * here so diffs are measured around the center.
     */
    private var lastTouchX: Float = 0f
    private var lastTouchY: Float = 0f

    /**
     * Destination of the layer at gesture start, snapped at the start and shifted by any snap
     * offset during moves.
     */
    protected var gestureStartVector: TransformedVector = TransformedVector()

    /**
     * Recomputed from gestureStartVector plus the gesture diff on every move, then written back to
     * layerSettings.
     */
    protected var currentVector: TransformedVector = TransformedVector()

    /**
     * Anchor for a handle drag: its destination is the handle's screen position, and its radius is
     * the distance used as the base for resizing.
     */
    protected var layerVector: TransformedVector = TransformedVector()

    /**
     * Source of the image flip state and of the visible region used to build texture coordinates.
     */
    private val transformSettings: TransformSettings = settings.getStateModel(TransformSettings::class.java)

    /**
     * All six are created in glSetup. loadBitmapCache checks that glTexture is initialized before
     * touching it.
     */
    private lateinit var glClearScissor: ClearScissorQuad
    private lateinit var glLayerRect: QuadLayer
    private lateinit var glInvertCutRect: QuadLayer
    private lateinit var glTexture: CanvasTexture
    private lateinit var glProgramSticker: StickerDrawProgram
    private lateinit var glProgramInvertCut: TextColorCutProgram

    init {
        willDrawUi = true
    }

    override fun setImageRect(rect: Rect) {
        bounds.set(rect)
        // The division is done in floating point. A 1080×1920 rect gives 3840 / 1080 ≈ 3.56. A
        // rect with a zero side keeps the previous factor.
        if (bounds.width() > 0 && bounds.height() > 0) uiScaleFactor = (bounds.width().coerceAtLeast(bounds.height()) * 2f /
            bounds.width().coerceAtMost(bounds.height())).toFloat()
        // Runs after bounds is updated so the view size and the default placement see the new
        // rect.
        updateSizeAndPaint()
    }

    @MainThread
    fun updateSizeAndPaint() {
        paint.alpha = 255
        paint.isFilterBitmap = true
        paint.isAntiAlias = true
        viewWidth = displayMetrics.widthPixels
        viewHeight = displayMetrics.heightPixels
        if (!layerSettings.hasInitialPosition()) resetSpriteTransform()
        render()
    }

    @AnyThread
    fun loadBitmapCache(pixelCount: Long, forceSync: Boolean = false) {
        val target = (pixelCount).coerceAtLeast(MIN_CACHE_PIXELS.toLong()).coerceAtMost((viewHeight * viewWidth).toLong()).coerceAtMost(maxCacheSize)
        if (rendering || !::glTexture.isInitialized) return
        // Skip re-rendering while the size change is smaller than a one pixel border around the current texture.
        val minPixels = ((glTexture.width + 2) * (glTexture.height + 2) - glTexture.width * glTexture.height)
            .coerceAtLeast(MIN_CACHE_PIXELS)
        val last = lastCacheSize
        if (last < 0L || Math.abs(target - last) >= minPixels) {
            // The flag and lastCacheSize are set before the task starts, so calls arriving in the
            // meantime are skipped instead of queuing a second render.
            rendering = true
            pendingCacheSize = target
            lastCacheSize = target
            // With forceSync, run() renders on the calling thread; otherwise invoke() hands the
            // render to the worker task.
            if (forceSync) bitmapRenderTask.run() else bitmapRenderTask.invoke()
        }
    }

    @AnyThread
    fun requestBitmapCache(forceSync: Boolean = false): Boolean {
        if (rendering || bounds.width() <= 0 || bounds.height() <= 0) return false
        val spriteRect = obtainSpriteRect(imageToScreenUITransformation)
        loadBitmapCache((spriteRect.width() * spriteRect.height()).roundToLong(), forceSync)
        // The rect comes from a pool, so it is released here after its area has been read.
        spriteRect.recycle()
        return true
    }

    fun obtainSpriteRect(transformation: TransformMatrix): MultiRect {
        // The rect is built from the texture size against the sprite's source radius and centered
        // on the origin. It is then grown by padding × radius, for example by 20 with padding 0.1
        // and radius 200. The caller must recycle it.
        val vector = obtainSpriteVector(transformation)
        val rect = MultiRect.obtainFitted(sourceWidth.toDouble(), sourceHeight.toDouble(), vector.sourceRadiusRaw.toDouble(), vector.sourceRadiusRaw.toDouble())
        rect.offset(-rect.centerX(), -rect.centerY())
        rect.expand((layerSettings.padding * vector.sourceRadiusRaw).toFloat())
        vector.recycle()
        return rect
    }

    override fun glSetup(): Boolean {
        // Runs on the GL thread. The texture starts at 1×1 with linear filtering and edge clamping
        // until the first render resizes it.
        glLayerRect = QuadLayer()
        glInvertCutRect = QuadLayer()
        glTexture = CanvasTexture(1, 1).apply {
            setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        }
        glProgramSticker = StickerDrawProgram()
        glProgramInvertCut = TextColorCutProgram()
        glClearScissor = ClearScissorQuad()
        // Renders synchronously so a texture exists before the first draw; the result is false
        // while bounds is still empty.
        return refresh(true)
    }

    fun refresh(forceSync: Boolean = true): Boolean {
        // A non-forced refresh during a render only records that it is pending.
        if (rendering && !forceSync) {
            refreshPending = true
            return false
        }
        // Forces a new text layout and forgets the last size so the size threshold cannot skip
        // this render. If a render is still running, requestBitmapCache returns false, but
        // textureDirty stays set for the next render.
        textureDirty = true
        lastCacheSize = -1L
        return requestBitmapCache(true)
    }

    override fun onStateChangeEvent(event: String) {
        // Position, filter, placement, edit mode and padding only need a redraw. Text, color,
        // seed, config and invert change the texture content and need a refresh. A revert needs
        // both.
        when (event) {
            "ObviLixLayerSettings.SpriteLayer.POSITION",
            "ObviLixLayerSettings.SpriteLayer.COLOR_FILTER",
            "ObviLixLayerSettings.SpriteLayer.PLACEMENT_INVALID",
            "ObviLixLayerSettings.EDIT_MODE",
            "ObviLixLayerSettings.PADDING" -> render()
            "ObviLixLayerSettings.STATE_REVERTED" -> { refresh(); render() }
            "ObviLixLayerSettings.TEXT",
            "ObviLixLayerSettings.COLOR" -> refresh()
            "ObviLixLayerSettings.SEED" -> refresh()
            "ObviLixLayerSettings.CONFIG" -> refresh()
            "ObviLixLayerSettings.INVERT" -> refresh()
        }
    }

    @OnEvent("TransformSettings.HORIZONTAL_FLIP")
    fun onHorizontalFlipChanged(settings: TransformSettings) {
        // Flips only when the two states differ, so a repeated event does not toggle the layer
        // back.
        if (settings.isHorizontalFlipped != layerSettings.isHorizontalMirrored()) layerSettings.flipHorizontal()
    }

    @MainThread
    override fun onDrawUI(canvas: Canvas) {
        // Only the top layer draws its snap guides and frame. The temporary rects and vector share
        // one pool and are all released after the snap helper has drawn.
        super.onDrawUI(canvas)
        if (layerSettings.isTopLayer) {
            val pool = RecyclerPool.obtain()
            val spriteBounds = obtainSpriteScreenBounds(false).setRecycler(pool)
            val spriteVector = obtainSpriteVector(imageToScreenUITransformation).setRecycler(pool)
            val rotatedBounds = obtainSpriteScreenBounds(true).setRecycler(pool)
            snapHelper.draw(canvas, spriteVector, spriteBounds, rotatedBounds, showState.getTransformedRect(imageToScreenUITransformation, MultiRect.obtainKeyed(pool)))
            pool.recycle()
            // Refreshed right before drawing so the frame matches the current settings.
            updateUIElements()
            uiOverlay.draw(canvas)
        }
    }

    @MainThread
    override fun onMotionEvent(event: TouchGesture) {
        val pool = RecyclerPool.obtain()
        if (isMovable) {
            updateUIElements()
            gestureStartVector.updateTransformation(imageToScreenUITransformation, bounds.width(), bounds.height())
            currentVector.updateTransformation(imageToScreenUITransformation, bounds.width(), bounds.height())
            layerVector.updateTransformation(imageToScreenUITransformation, bounds.width(), bounds.height())
            val spriteBounds = obtainSpriteScreenBounds().setRecycler(pool)
            val renderBox = showState.getTransformedRect(imageToScreenUITransformation, MultiRect.obtainKeyed(pool))
            if (event.isDirty) {
                // The start vector is taken from the stored settings, not from a previous gesture,
                // so each gesture begins at the layer's current placement.
                gestureStartVector.setRelativeSource(layerSettings.normalizedX, layerSettings.normalizedY, layerSettings.sizeValue, layerSettings.rotation)
                val point = event.parent.getMappedPointer(0)
                val touchEvent = uiOverlay.hitTestPoint(point)
                // A BitmapEdge hit means rotate-and-scale by handle; an EdgeHandle hit means pinch
                // only; anything else means a plain move.
                if (touchEvent is BitmapEdge) {
                    isRotating = true
                    isPinching = true
                    val pointVector = uiOverlay.obtainVector()
                    pointVector.setSourcePosition(touchEvent.positionX, touchEvent.positionY)
                    layerVector.setDestination(pointVector.destinationX, pointVector.destinationY)
                    pointVector.recycle()
                    // Converts the stored size into UI units, for example 0.7 / 3.56 ≈ 0.197.
                    layerVector.sourceRadiusRelativeToMin = layerSettings.sizeValue / uiScaleFactor.toDouble()
                    layerVector.destinationRadiusRaw = layerVector.destinationRadiusRaw + gestureStartVector.destinationRadiusRaw
                } else {
                    isRotating = false
                    isPinching = touchEvent is EdgeHandle
                }
                if (isPinching) {
                    lastTouchX = gestureStartVector.destinationX
                    lastTouchY = gestureStartVector.destinationY
                    // Pins the gesture's local point to the sprite center so later diffs rotate
                    // and scale around it.
                    event.parent.setLocalPoint(lastTouchX, lastTouchY)
                }
                val transform = event.parent.obtainDiff().setRecycler(pool)
                val baseDistance = transform.baseDistance
                val snappedX = snapHelper.startSnapX(gestureStartVector.destinationX, renderBox, spriteBounds)
                val snappedY = snapHelper.startSnapY(gestureStartVector.destinationY, renderBox, spriteBounds)
                val snappedRotation = snapHelper.startSnapRotation(gestureStartVector.destinationRotationRaw, baseDistance)
                gestureStartVector.setDestination(snappedX, snappedY, rotation = snappedRotation)
                // Snapping state is cleared after the start values are snapped, so move snapping
                // starts fresh.
                snapHelper.reset()
            } else if (event.isActionUp) {
                snapHelper.reset()
            } else {
                if (isPinching) event.parent.setLocalPoint(lastTouchX, lastTouchY)
                if (isRotating) {
                    val delta = event.parent.obtainDiff()
                    // The new radius is the anchor radius plus the change in pointer distance from
                    // the anchor point.
                    val zoom = layerVector.destinationRadiusRaw + GestureMath.distanceDifference(delta, layerVector.destinationX, layerVector.destinationY)
                    val diff = zoom - gestureStartVector.destinationRadiusRaw
                    // Negative results are floored: a start radius of 150 and a zoom of 120 give
                    // −30, which becomes 0.
                    currentVector.destinationRadiusRaw = diff.coerceAtLeast(0f)
                    // Multiplied back by uiScaleFactor to return to the stored size units.
                    layerSettings.applySizeValue(currentVector.sourceRadiusRelativeToMin * uiScaleFactor)
                    // This diff was not put in the pool, so it is recycled by hand.
                    delta.recycle()
                } else {
                    // Each move starts again from the start vector and applies the whole diff
                    // since the gesture began, so errors do not accumulate between events.
                    currentVector.setDestination(
                        gestureStartVector.destinationX,
                        gestureStartVector.destinationY,
                        gestureStartVector.destinationRadiusRaw,
                        gestureStartVector.destinationRotationRaw
                    )
                    val delta = event.parent.obtainDiff().setRecycler(pool)
                    currentVector.offsetDestinationPosition(delta.xDiff, delta.yDiff)
                    // A radius of 100 with a scale of 1.5 becomes 150.
                    currentVector.destinationRadiusRaw = currentVector.destinationRadiusRaw * delta.scale
                    val dt = delta.angleDiff
                    val pointerCount = event.pointerCount
                    // Snapping is applied with the last flag set when more than one pointer is
                    // down or a pinch handle is held.
                    val snappedAngle = snapHelper.snapRotation(
                        currentVector.destinationRotationRaw + dt,
                        delta.baseDistance,
                        pointerCount > 1 || isPinching
                    )
                    currentVector.destinationRotationRaw = snappedAngle
                    val xNew = snapHelper.snapX(currentVector.destinationX, renderBox, spriteBounds)
                    val yNew = snapHelper.snapY(currentVector.destinationY, renderBox, spriteBounds)
                    currentVector.setDestinationPosition(xNew, yNew)
                    // Keeps the sprite center inside the render box after snapping.
                    val xEased = Easing.clamp(currentVector.destinationX, renderBox.getLeft(), renderBox.getRight())
                    val yEased = Easing.clamp(currentVector.destinationY, renderBox.getTop(), renderBox.getBottom())
                    currentVector.setDestinationPosition(xEased, yEased)
                    layerSettings.updateTransform(currentVector.sourceRatioX, currentVector.sourceRatioY, currentVector.sourceRotationRaw, currentVector.sourceRadiusRelativeToMin)
                    // Moves the start vector by the snap offset so later moves continue from the
                    // snapped position.
                    if (snapHelper.hasOffset()) gestureStartVector.offsetDestinationPosition(snapHelper.offsetX(), snapHelper.offsetY())
                }
            }
        }
        pool.recycle()
        render()
    }

    override fun onDrawLayer(requested: DrawRequest) {
        // Until the texture is ready, only preview draws request a cache, and the frame is flagged
        // incomplete.
        val pool = RecyclerPool.obtain()
        if (!textureReady) {
            if (requested.isPreviewMode) requestBitmapCache()
            flagAsIncomplete()
        } else {
            val sticker = obtainSpriteMatrix()
            val renderMatrix = requested.transformation
            // Sprite placement followed by the request's transformation maps the sprite into the
            // request's space.
            sticker.postConcat(renderMatrix)
            val uiRect = requested.region
            val geometry = transformSettings.obtainVisibleRegion(requested.transformation).setRecycler(pool)
            // The sprite's destination rect shrunk by one unit on each side, used as the texture
            // shape of the inverted color cut.
            val cutOutRect = obtainSpriteDestinationRect(requested.transformation).expand(-1f).setRecycler(pool)
            val stickerRect = obtainSpriteRect(requested.transformation).setRecycler(pool)
            val destRect = obtainSpriteDestinationRect(requested.transformation).setRecycler(pool)
            glLayerRect.setShape(destRect, sticker, requested.region)
            glLayerRect.setTextureShape(destRect, sticker, geometry)
            glInvertCutRect.setShape(stickerRect, sticker, requested.region)
            glInvertCutRect.setTextureShape(stickerRect, null, cutOutRect)
            // Visible region normalized to the request region. For a 1000×500 region with a
            // centered 800-wide geometry this gives a center of 0.5, a width of 0.8 and an aspect
            // of 2.
            val uvCenterX = geometry.centerX() / uiRect.width()
            val uvCenterY = geometry.centerY() / uiRect.height()
            val uvWidth = geometry.width() / uiRect.width()
            val uvHeight = geometry.height() / uiRect.height()
            val regionAspect = uiRect.width() / uiRect.height()
            if (layerSettings.isInverted) {
                // The inverted background is drawn only inside the scissor of the visible
                // geometry, before the text texture is drawn over it.
                glClearScissor.set(geometry, uiRect).enable()
                val color = layerSettings.color
                glInvertCutRect.enable(glProgramInvertCut)
                // Color channels are mapped to the 0..1 range, so 255 becomes 1.0.
                val r = Color.red(color) / 255f
                val g = Color.green(color) / 255f
                val b = Color.blue(color) / 255f
                val a = Color.alpha(color) / 255f
                glProgramInvertCut.setColor(r, g, b, a)
                glInvertCutRect.draw()
                glInvertCutRect.disable()
                glClearScissor.disable()
            }
            // Outside preview, the cache is loaded synchronously at the destination size before
            // the glTexture.isReady check. The texture then matches this render's output resolution.
            if (!requested.isPreviewMode) {
                val boundsRect = obtainSpriteDestinationRect(requested.transformation)
                loadBitmapCache((boundsRect.width() * boundsRect.height()).roundToLong(), true)
                boundsRect.recycle()
            }
            if (!glTexture.isReady) {
                flagAsIncomplete()
                // Clearing the flag sends the next preview draw back to the request-and-flag
                // branch.
                textureReady = false
            } else {
                glLayerRect.enable(glProgramSticker)
                glProgramSticker.setTexture(glTexture)
                glProgramSticker.applyColorMatrix(layerSettings.getColorFilter())
                glProgramSticker.setBackgroundColor(OVERLAY_COLOR)
                glProgramSticker.setAspectRatio(regionAspect)
                glProgramSticker.setTextureRegion(uvCenterX, uvCenterY, uvWidth, uvHeight)
                glLayerRect.draw()
                glLayerRect.disable()
            }
        }
        pool.recycle()
        // Requesting again after every preview draw lets zoom changes trigger a re-render once the
        // area change passes the threshold.
        if (requested.isPreviewMode) requestBitmapCache()
    }

    @WorkerThread
    fun drawRegion(canvas: Canvas, destinationRect: RectF, contentRect: RectF) {
        // save and restore keep the translation from leaking into later drawing on the same
        // canvas.
        canvas.save()
        val sx = contentRect.left
        val sy = contentRect.top
        canvas.translate(sx, sy)
        val width = contentRect.width()
        val color = layerSettings.color
        val inverted = layerSettings.isInverted
        // The text is drawn from the content rect's top-left at the content width.
        textRenderer.draw(canvas, width, color, inverted)
        canvas.restore()
    }

    fun isInBitmap(event: TouchGesture): Boolean {
        // Grown by ten density units so touches just outside the sprite still count.
        val hit = obtainSpriteDestinationRect(imageToScreenUITransformation)
        hit.expand(uiDensity * 10)
        val point = event.getMappedPointer(0)
        // The inverse sprite matrix maps the touch point in place into the sprite's own frame,
        // where the hit rect is centered on the origin.
        val inverse = obtainSpriteMatrix().inverse
        inverse.mapPoints(point)
        inverse.recycle()
        val result = hit.contains(point[0], point[1])
        hit.recycle()
        return result
    }

    override fun isRelativeToCrop(): Boolean = false

    @MainThread
    open fun resetSpriteTransform() {
        val pool = RecyclerPool.obtain()
        val spriteVector = obtainSpriteVector(imageToScreenUITransformation).setRecycler(pool)
        val world = showState.canvasMultiRect.setRecycler(pool)
        spriteVector.setDestination(
            world.centerX(),
            world.centerY(),
            Math.min(world.width(), world.height()) * 0.75f,
            0f
        )
        layerSettings.updateTransform(
            spriteVector.sourceRatioX,
            spriteVector.sourceRatioY,
            spriteVector.sourceRotationRaw,
            spriteVector.sourceRadiusRelativeToMin
        )
        // This acts only when the layer's mirror state differs from the image's horizontal flip.
        if (transformSettings.isHorizontalFlipped != layerSettings.isHorizontalMirrored()) layerSettings.flipHorizontal()
        pool.recycle()
    }

    @AnyThread
    fun obtainSpriteScreenBounds(withRotation: Boolean = true): MultiRect {
        val spriteVector = obtainSpriteVector(imageToScreenUITransformation)
        val bounds = MultiRect.obtainFitted(
            sourceWidth.toDouble(),
            sourceHeight.toDouble(),
            spriteVector.destinationRadiusRaw.toDouble(),
            spriteVector.destinationRadiusRaw.toDouble()
        )
        bounds.offset(-bounds.centerX(), -bounds.centerY())
        val matrix = TransformMatrix.obtain()
        matrix.postTranslate(spriteVector.destinationX, spriteVector.destinationY)
        if (layerSettings.isHorizontalMirrored()) {
            matrix.postScale(-1f, 1f, spriteVector.destinationX, spriteVector.destinationY)
        }
        if (withRotation) {
            matrix.postRotate(spriteVector.destinationRotationRaw, spriteVector.destinationX, spriteVector.destinationY)
        }
        matrix.mapRect(bounds)
        matrix.recycle()
        spriteVector.recycle()
        return bounds
    }

    @AnyThread
    fun obtainSpriteDestinationRect(transformation: TransformMatrix): MultiRect {
        val vector = obtainSpriteVector(transformation)
        val rect = MultiRect.obtainFitted(
            sourceWidth.toDouble(),
            sourceHeight.toDouble(),
            vector.sourceRadiusRaw.toDouble(),
            vector.sourceRadiusRaw.toDouble()
        )
        rect.offset(-rect.centerX(), -rect.centerY())
        vector.recycle()
        return rect
    }

    @AnyThread
    fun obtainSpriteMatrix(): TransformMatrix {
        val vector = obtainSpriteVector(null)
        val matrix = TransformMatrix.obtain()
        matrix.postTranslate(vector.sourceX, vector.sourceY)
        if (layerSettings.isHorizontalMirrored()) {
            val cx = vector.sourceX
            val cy = vector.sourceY
            matrix.postScale(-1f, 1f, cx, cy)
        }
        val angle = vector.sourceRotationRaw
        val cx = vector.sourceX
        val cy = vector.sourceY
        matrix.postRotate(angle, cx, cy)
        vector.recycle()
        return matrix
    }

    fun obtainSpriteVector(transformation: TransformMatrix?): TransformedVector {
        // Taken from the pool and filled from the current bounds and layer settings; the caller
        // must recycle it.
        val vector = TransformedVector.obtain()
        vector.updateTransformation(transformation, bounds.width(), bounds.height())
        vector.setRelativeSource(
            layerSettings.normalizedX,
            layerSettings.normalizedY,
            layerSettings.sizeValue,
            layerSettings.rotation
        )
        return vector
    }

    fun setSourceSize(width: Int, height: Int) {
        // Called from the render task with the new texture size, before the text is drawn into it.
        sourceWidth = width
        sourceHeight = height
        val scale = textRenderer.aspectRatio
        // Text taller than wide is enlarged by 1/aspect while the ratio is unset. Aspect 0.5 and size 0.4
        // give 0.8.
        if (layerSettings.isRatioUnset && scale < 1f) {
            layerSettings.sizeValue = layerSettings.sizeValue / scale
        }
        // The ratio is written on every call, after any size adjustment.
        layerSettings.ratio = scale.toDouble()
        render()
    }

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        // Registration matches the removal in onDetachedFromUI, so state events arrive only while
        // the layer is attached.
        layerSettings.addCallback(this)
    }

    @MainThread
    override fun onActivated() {
        super.onActivated()
        // Redraws so the UI reflects the new active state.
        render()
    }

    @MainThread
    override fun onDeactivated() {
        super.onDeactivated()
        render()
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        layerSettings.removeCallback(this)
    }

    override fun onRebound() {
        super.onRebound()
        // The three are cleared together so the next request is neither blocked by an old
        // rendering flag nor skipped by the size threshold.
        textureReady = false
        rendering = false
        lastCacheSize = -1L
        render()
    }

    fun updateUIElements() {
        // Builds the same vector as obtainSpriteVector and positions the frame from its source
        // center and rotation.
        val spriteVector = TransformedVector.obtain()
        spriteVector.updateTransformation(imageToScreenUITransformation, bounds.width(), bounds.height())
        spriteVector.setRelativeSource(
            layerSettings.normalizedX,
            layerSettings.normalizedY,
            layerSettings.sizeValue,
            layerSettings.rotation
        )
        uiOverlay.setTransform(imageToScreenUITransformation)
        uiOverlay.setPosition(spriteVector.sourceX, spriteVector.sourceY)
        uiOverlay.setRotation(spriteVector.sourceRotationRaw)
        uiOverlay.setInverted(layerSettings.isInverted)
        // Padding is shown in UI units, divided by the same factor as the size.
        uiOverlay.setPadding(layerSettings.padding.toFloat() / uiScaleFactor)
        // An inverted layer gets a frame in its text color; otherwise the preset color is
        // restored.
        if (layerSettings.isInverted) {
            uiOverlay.setFrameColor(layerSettings.color)
        } else {
            uiOverlay.resetFrameColor()
        }
        val destRect = obtainSpriteDestinationRect(imageToScreenUITransformation)
        uiOverlay.setScale(destRect.width(), destRect.height())
        destRect.recycle()
        spriteVector.recycle()
    }

    override fun doRespondOnClick(event: TouchGesture): Boolean = isInBitmap(event)

    @OnEvent("EditorShowState.TRANSFORMATION")
    @MainThread
    override fun onWorldTransformationChanged(showState: EditorShowState) {
        super.onWorldTransformationChanged(showState)
    }

    inner class BitmapRenderTask : ThreadUtils.WorkerTask(logTag) {
        /**
         * run is both synchronized and locked, so renders from the worker and synchronous callers
         * never overlap.
         */
        private val lock = ReentrantLock()
        private lateinit var text: String
        private lateinit var obviLix: ObviLix

        @WorkerThread
        @Synchronized
        override fun run() {
            lock.lock()
            try {
                // Text and config are read together at the start so one render uses one consistent
                // pair.
                this.text = layerSettings.text
                this.obviLix = layerSettings.stickerConfig
                renderTextureBitmap()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs even after an exception, so rendering is always cleared and a redraw
                // requested.
                finishRender()
            }
            lock.unlock()
        }

        fun renderTextureBitmap() {
            // targetArea is a pixel area: pendingCacheSize scaled by densityScale, which is fixed
            // at 1.
            val targetArea = Math.rint((pendingCacheSize * densityScale).toDouble()).toFloat().toDouble()
            // Layout is reused when only the size changed.
            if (textureDirty || !textRenderer.isLaidOut) {
                textRenderer.layout(obviLix, text, layerSettings.seed)
                textureDirty = false
            }
            val scale = textRenderer.aspectRatio
            // The side lengths keep the text aspect. Area 200000 at aspect 2 gives 632×316. At
            // 2,073,600 and aspect 4, the width is capped to 2048 and the height becomes 512.
            val texW = Math.sqrt(targetArea * scale).roundToInt().coerceAtLeast(1)
            val texH = (texW / scale).roundToInt()
            var w = texW
            var h = texH
            if (w > MAX_TEXTURE_SIZE) {
                w = MAX_TEXTURE_SIZE
                h = (w / scale).roundToInt()
            }
            // Caps a tall texture the same way: aspect 0.25 at 2,073,600 gives 720×2880, capped to
            // 512×2048.
            if (h > MAX_TEXTURE_SIZE) {
                h = MAX_TEXTURE_SIZE
                w = (h * scale).roundToInt()
            }
            // Very wide text can round the height to 0, for example a width of 1 at aspect 3.
            if (w < 1 || h < 1) {
                flagAsIncomplete()
            } else {
                glTexture.changeSize(w, h)
                glTexture.lockCanvas()?.let { canvas ->
                    try {
                        // The texture is reused across renders, so it is cleared to transparent
                        // first.
                        canvas.drawColor(0, PorterDuff.Mode.CLEAR)
                        // Updated before drawing so the sprite rects follow the new texture size.
                        setSourceSize(w, h)
                        textRenderer.draw(
                            canvas,
                            w.toFloat(),
                            layerSettings.color,
                            layerSettings.isInverted
                        )
                    } finally {
                        glTexture.unlockCanvas()
                    }
                } ?: flagAsIncomplete()
                // Marks the texture as usable so onDrawLayer takes the drawing branch.
                textureReady = true
            }
        }

        fun finishRender() {
            // Cleared before render() so the redraw it triggers may request the next cache size.
            rendering = false
            render()
        }
    }
}
