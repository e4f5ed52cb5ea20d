/*
 * Renders an image sticker layer. A worker task decodes the sticker's image source into a
 * canvas-backed GL texture sized to the sticker's on-screen pixel count, and onDrawLayer draws
 * that texture through a masking shader program, optionally applying a background-removal mask
 * from the segmentation helper. Touch handling turns multi-touch diffs into a new position, size
 * and rotation through two vectors, with snapping and clamping to the crop border, and writes them
 * back into the settings. Loading state is shared through isCacheLoading, cachePixelSize,
 * loadCachePixelSize and wantRefresh. glSetup must run before any load, because
 * internalLoadBitmapCache returns false until glTexture is initialized.
 */
package app.overlay

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import events.SourceAnnotation
import app.geometry.RecyclerScope as RecyclePool
import app.geometry.TransformMatrix
import app.layout.Bitmaps
import app.layout.Easing
import app.layout.TouchGesture
import app.layout.SpriteVector as TransformedVector
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalState.SupportState as BgRemovalSupport
import app.mask.BackgroundMaskProcessor as SegmentationHelper
import app.snapping.SnappingHelper
import app.state2.StateChangeListener
import app.ui.layer.CornerEdge
import app.ui.layer.CornerGroup
import app.effect.shader.MaskStickerDrawGlProgram
import gl.quad.GlRect as GlLayerRect
import java.util.concurrent.locks.ReentrantLock
import javax.microedition.khronos.opengles.GL10
import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong
import kotlin.math.sqrt
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import request.RenderRequest
import render.surface.BaseLayer
import render.surface.CanvasTexture
import render.surface.GlImageTexture as ImageTexture
import render.surface.GlImageTexture as MaskTexture

/**
 * Renders the ImageSticker.
 */
@SuppressLint("ViewConstructor")
open class StickerRenderer(stateHandler: StateHandler, settings: ImageStickerLayerSettings) :
    SpriteLayer(stateHandler, settings), StateChangeListener {

    val settings: ImageStickerLayerSettings = settings

    /**
     * Built from the identity hash of this instance and passed to CacheLoadTask's WorkerTask
     * constructor, so each renderer's load task carries its own ID.
     */
    open val renderTaskID: String = "StickerRenderer" + System.identityHashCode(this)

    /**
     * startPos holds the sprite placement captured when a gesture starts; formatPos is rebuilt
     * from startPos on every move event, so move diffs always apply to the start state and do not
     * accumulate.
     */
    var startPos = TransformedVector()
    var formatPos = TransformedVector()

    /** Current pixel size of the loaded bitmap cache */
    var cachePixelSize = -1L
    /** Pixel size of the currently processed bitmap cache */
    var loadCachePixelSize = -1L

    /**
     * Upper clamp for requested cache sizes in internalLoadBitmapCache. It is unbounded until the
     * first load, then set by renderBitmap: a 1000x800 raster source gives 800000, while a vector
     * source stays unbounded.
     */
    var maxCachePixelSize = Long.MAX_VALUE

    /** Current image rect, set by [setImageRect]. */
    val imageRect = Rect()

    /**
     * internalLoadBitmapCache calls run() on the current thread for synchronous loads and invoke()
     * for background loads.
     */
    open val loadPictureCacheTask: ThreadUtils.WorkerTask = CacheLoadTask()

    /**
     * The companion snapping settings are read once here as constructor arguments, so changing
     * those companion values only affects renderers created afterwards.
     */
    open val snappingHelper: SnappingHelper = SnappingHelper(
        SNAP_RANGE_IN_DP,
        SNAP_PADDING_LEFT,
        SNAP_PADDING_TOP,
        SNAP_PADDING_RIGHT,
        SNAP_PADDING_BOTTOM,
        SNAP_TO_HORIZONTAL_CENTER,
        SNAP_TO_VERTICAL_CENTER,
        SORTED_ROTATION_SNAP_POINTS,
        stateHandler
    )

    /**
     * Set when the current asset is temporary, in glSetup and on a CONFIG change; cleared only
     * once a segmentation bitmap was actually decoded and handed to the helper, so a failed decode
     * is retried on the next load.
     */
    private var segmentationNeedUpdate = false
    /**
     * On success the callback posts the mask bitmap into maskTexture and marks background removal
     * as supported; on failure it marks it unsupported. The helper's bitmap is released in both
     * cases.
     */
    private val segmentationHelper = SegmentationHelper().also { helper ->
        helper.setMaskCallback { result: Bitmap, success: Boolean ->
            settings.updateBgRemovalSupport(
                if (success) {
                    maskTexture.postBitmap(result)
                    BgRemovalSupport.YES
                } else {
                    BgRemovalSupport.NO
                }
            )
            helper.releaseBitmap()
        }
    }

    /**
     * Created in glSetup and used by onDrawLayer, so glSetup must have run before the first draw.
     */
    lateinit var glLayerRect: GlLayerRect

    /**
     * True from the moment internalLoadBitmapCache starts a load until finishLoad. While it is
     * true, asynchronous loads are refused and refresh only records wantRefresh.
     */
    var isCacheLoading = false

    /**
     * Source image size set by setSourceSize during a load; both stay 0 before the first load,
     * which is why obtainSpriteDestinationRect raises them to at least 1.
     */
    open var spriteWidth: Int = 0
    open var spriteHeight: Int = 0

    /**
     * Starts as a 1x1 CanvasTexture in glSetup; renderBitmap draws only when glTexture is a
     * CanvasTexture and returns early otherwise.
     */
    open lateinit var glTexture: BaseLayer
    /**
     * Starts with Bitmaps.NOTHING_BITMAP and is replaced by the segmentation callback; onDrawLayer
     * applies the mask only when this texture is wider than 1 pixel.
     */
    private lateinit var maskTexture: MaskTexture
    /**
     * Set by renderBitmap when the canvas could be drawn. It gates drawing in onDrawLayer, initial
     * placement in setImageDimensions, and the size-change skip in internalLoadBitmapCache.
     */
    var isInitialTextureRendered = false

    lateinit var glProgramSticker: MaskStickerDrawGlProgram
    /**
     * Resets the cache state so the fresh 1x1 texture is always reloaded. A headless renderer
     * loads synchronously and returns whether a load was started, while an interactive one starts
     * a background load and always reports success.
     */
    override fun glSetup(): Boolean {
        isInitialTextureRendered = false
        isCacheLoading = false
        cachePixelSize = -1L

        glLayerRect = GlLayerRect()
        glTexture = CanvasTexture(1, 1)
        glTexture.setFilterAndWrap(GL10.GL_LINEAR, GL10.GL_CLAMP_TO_EDGE)
        glProgramSticker = MaskStickerDrawGlProgram()
        maskTexture = MaskTexture.LINEAR()
        maskTexture.setBitmap(Bitmaps.NOTHING_BITMAP)

        segmentationNeedUpdate = settings.currentAsset.isTemporary()

        return if (isHeadlessRenderer) {
            refreshSync()
        } else {
            refresh()
            true
        }
    }

    override fun isRelativeToCrop(): Boolean {
        return false
    }

    /**
     * Called from renderBitmap on the loading thread. A 400x200 source stores serializeAspect 2.0
     * and then requests a render.
     */
    fun setSourceSize(width: Int, height: Int) {
        spriteWidth = width
        spriteHeight = height

        settings.serializeAspect = width.toDouble() / height

        render()
    }


    /**
     * Inner class, so it reads and writes the renderer's cache fields directly. run holds both the
     * instance monitor and the lock, and it snapshots currentAsset into asset so the whole load
     * uses a single asset even if the settings change meanwhile.
     */
    inner class CacheLoadTask : ThreadUtils.WorkerTask(renderTaskID) {
        var asset: ImageStickerAsset? = null

        val paint = Paint().apply {
            isAntiAlias = false
            isFilterBitmap = true
        }

        val lock = ReentrantLock()

        @Synchronized
        override fun run() {
            lock.withLock {
                asset = settings.currentAsset
                renderBitmap()
                finishLoad()
            }
        }

        /**
         * Runs even when renderBitmap returned early, so isCacheLoading is cleared after every
         * load. It is cleared before setImageDimensionTask is posted, so a refresh replayed there
         * is not deferred again.
         */
        fun finishLoad() {
            isCacheLoading = false

            ThreadUtils.runOnMainThread(setImageDimensionTask)
            render()
        }

        /**
         * Returns the divisor that brings the shorter side down to MASK_SIZE_IN_PIXEL, never below
         * 1. For example, 1024x768 gives 768/256 = 3 and a 341x256 segmentation bitmap, while
         * 200x100 gives 100/256, which is raised to 1, so the original size is kept.
         */
        fun computeScale(width: Float, height: Float): Float {
            var scale: Float

            val aspect = width / height

            scale = if (aspect < 1) {
                width / MASK_SIZE_IN_PIXEL
            } else {
                height / MASK_SIZE_IN_PIXEL
            }

            scale = max(1f, scale)
            return scale
        }

        /**
         * Target size keeps the source aspect while its area matches the requested pixel count:
         * width = sqrt(pixels*aspect) and height = sqrt(pixels/aspect). For example, 480000 pixels
         * with a 1200x800 source (aspect 1.5) gives 848x565. Each side is then capped at 2048 on
         * its own, so 16M pixels at aspect 1 gives 2048x2048.
         */
        @Synchronized
        fun renderBitmap() {
            val texture = glTexture as? CanvasTexture ?: return

            // Local copy that never drops below CACHE_THRESHOLD, so with the default 16384 even a
            // tiny request decodes at least about 128x128 at aspect 1.
            val loadCachePixelSize = max(this@StickerRenderer.loadCachePixelSize, CACHE_THRESHOLD)

            // Without an asset the layer is flagged incomplete; finishLoad still runs afterwards
            // in run.
            val source = (asset ?: return flagAsIncomplete()).imageSource
            // The context is set before getSize and getBitmap are called on the source.
            source.setContext(stateHandler.appContext())

            val sourceSize: ImageSize = source.getSize()

            val dim = intArrayOf(sourceSize.width, sourceSize.height)

            // Stores the source size and aspect into the settings before decoding, so later
            // geometry uses the real proportions.
            setSourceSize(dim[0], dim[1])

            maxCachePixelSize = if (source.isVector()) {
                Long.MAX_VALUE
            } else {
                ceil((dim[0] * dim[1]).toDouble()).toLong()
            }

            val aspect = dim[0] / dim[1].toDouble()
            val initialWidth = sqrt(loadCachePixelSize * aspect).toInt()
            val initialHeight = sqrt(loadCachePixelSize / aspect).toInt()
            val targetWidth = initialWidth.coerceAtMost(2048)
            val targetHeight = initialHeight.coerceAtMost(2048)

            // If decoding fails, the layer is flagged incomplete and the texture keeps its
            // previous content.
            val bitmap = source.getBitmap(targetWidth, targetHeight, true)
                ?: return flagAsIncomplete()

            if (segmentationNeedUpdate) {
                val scale = computeScale(sourceSize.width.toFloat(), sourceSize.height.toFloat())
                val segBm = source.getBitmap(
                    (sourceSize.width / scale).toInt(),
                    (sourceSize.height / scale).toInt(),
                    true
                )
                if (segBm != null) {
                    segmentationNeedUpdate = false
                    // The lambda supplies the already decoded bitmap at its reduced size;
                    // segmentation reports back through the mask callback set in the
                    // segmentationHelper initializer.
                    segmentationHelper.processBitmap(!isHeadlessRenderer) {
                        segBm
                    }
                }
            }

            // Resized before locking the canvas so the canvas covers exactly the target
            // dimensions.
            texture.changeSize(targetWidth, targetHeight)
            var isInvalidated = false

            texture.lockCanvas()?.let {
                isInvalidated = true
                try {
                    // The canvas is cleared to transparent first, so old pixels do not show
                    // through transparent areas of the new bitmap.
                    it.drawColor(0x0, PorterDuff.Mode.CLEAR)
                    val rect = MultiRect.obtainInt(0, 0, targetWidth, targetHeight)
                    // Draws the decoded bitmap scaled into the full target rect with bitmap
                    // filtering; the source bitmap is recycled right after.
                    it.drawBitmap(bitmap, null, rect, paint)
                    rect.recycle()
                    bitmap.recycle()
                } finally {
                    // Unlocked in finally so a failing draw still releases the canvas.
                    texture.unlockCanvas()
                }
            }

            if (!isInvalidated) {
                // Canvas was null and cannot be drawn
                flagAsIncomplete()
            }

            // Marks the texture usable only when the canvas was actually drawn.
            isInitialTextureRendered = isInvalidated
        }
    }

    /**
     * While attached, this renderer receives settings changes through onStateChangeEvent;
     * onDetachedFromUI unregisters it.
     */
    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        settings.addCallback(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        settings.removeCallback(this)
    }

    /**
     * Composes the sprite matrix with the requested transformation to set both the vertex and the
     * texture shape. dest, the visible area under the same transformation, becomes the shader's
     * outside range as a center and scale relative to the region. For example, region width 1000,
     * dest center 500 and width 800 give x 0.5 and scaleX 0.8.
     */
    @Throws(InterruptedException::class)
    override fun onDrawLayer(requested: RenderRequest) {
        if (isInitialTextureRendered) {
            val mergedTransformation = requested.transformation
            val layerRect = requested.region

            val spriteMatrix = obtainSpriteMatrix().also { matrix ->
                matrix.postConcat(mergedTransformation)
            }
            val layerRect2 = obtainSpriteDestinationRect(mergedTransformation)
            glLayerRect.setShape(layerRect2, spriteMatrix, layerRect)

            val dest = showState.getTransformedRect(requested.transformation, MultiRect.obtainEmpty())
            glLayerRect.setTextureShape(layerRect2, spriteMatrix, dest)

            // Released only after both setShape calls that read it.
            spriteMatrix.releaseToPool()

            val destTransformX = dest.centerX() / layerRect.width()
            val destTransformY = dest.centerY() / layerRect.height()
            val destTransformScaleX = dest.width() / layerRect.width()
            val destTransformScaleY = dest.height() / layerRect.height()

            val aspectRatio = layerRect.getAspectRatio().toFloat()

            layerRect2.recycle()
            dest.recycle()

            // Final renders reload the cache synchronously at the sprite's exact output pixel
            // count, so exports are not limited to the preview resolution.
            if (!requested.isPreviewMode) {
                val imageRect = obtainSpriteDestinationRect(mergedTransformation)
                val loadCaceSize = (imageRect.width() * imageRect.height()).roundToLong()
                loadBitmapCacheSync(loadCaceSize)
                imageRect.recycle()
            }

            // Only an ImageTexture that is not ready stops the draw. For the default
            // CanvasTexture, the cast yields null and drawing goes ahead.
            if ((glTexture as? ImageTexture)?.isReady == false) {
                flagAsIncomplete()
                isInitialTextureRendered = false
            } else {
                // Update texture
                glProgramSticker.setSourceType(glTexture.sourceType)

                val program = glProgramSticker

                // Update vertex
                glLayerRect.enable(program)

                program.bindMaskTexture(maskTexture)

                // The mask is applied only when a real mask has been posted, background removal is
                // enabled, and segmentation reported support.
                program.setApplyMask(
                    if (maskTexture.width > 1 && settings.removeBackground && settings.bgRemovalSupport == BgRemovalSupport.YES) {
                        1
                    } else {
                        0
                    }
                )
                program.bindImage(glTexture)
                program.setColorMatrix(settings.getColorFilter())

                // Update other stuff
                program.setOutsideLineColor(OUTSIDE_COLOR_RGBA)

                program.setOutsideLineAspect(aspectRatio)

                program.setOutsideRangeRect(destTransformX, destTransformY, destTransformScaleX, destTransformScaleY)
                // Draw
                glLayerRect.draw()
                glLayerRect.disable()
            }

            // In preview, each draw posts invalidateCache, which asks for a background reload at
            // the current on-screen size; internalLoadBitmapCache skips it when the size has
            // barely changed.
            if (requested.isPreviewMode) {
                invalidateCache.invoke()
            }
        } else {
            // Before the first texture exists, the draw is marked incomplete and a load is
            // requested.
            if (requested.isPreviewMode) {
                invalidateCache.invoke()
            }
            flagAsIncomplete()
        }
    }

    /**
     * Sprite center recorded when a gesture starts on a corner handle; it is reapplied as the
     * gesture's local point on every move, so corner drags scale and rotate around the center.
     */
    var fixedCenterPointX = 0f
    var fixedCenterPointY = 0f

    init {
        willDrawUi = true
    }

    var uiPaint: Paint? = Paint().apply {
        alpha = 0xFF
        isFilterBitmap = true
        isAntiAlias = true
    }

    /**
     * The first pointer is mapped into sprite-local space with the inverse sprite matrix, then
     * tested against the destination rect, which obtainSpriteDestinationRect returns centered at
     * the origin.
     */
    fun isInBitmap(event: TouchGesture): Boolean {
        val spriteMatrix = obtainSpriteMatrix()
        val invert = spriteMatrix.inverse

        val fs = event.getMappedPointer(0)
        invert.mapPoints(fs)
        invert.releaseToPool()

        spriteMatrix.releaseToPool()

        val imageRect = obtainSpriteDestinationRect(getImageToScreenUITransformation())

        // Grow the rect by 10 dp
        imageRect.expand(10 * uiDensity)

        val isBitmapTouched = imageRect.contains(fs[0], fs[1])
        imageRect.recycle()

        return isBitmapTouched
    }

    var startMotionWithFixedCenterPoint = false
    @androidx.annotation.MainThread
    override fun onMotionEvent(event: TouchGesture) {
        val refHelper = RecyclePool.obtain()

        if (isMovable) {
            // Runs first so the corner hit test below uses the frame's current position.
            updateUIElements()
            startPos.updateTransformation(
                getImageToScreenUITransformation(),
                imageRect.width(), imageRect.height()
            )
            formatPos.updateTransformation(
                getImageToScreenUITransformation(),
                imageRect.width(), imageRect.height()
            )

            val rotationPreview = obtainSpriteScreenBounds().also {
                refHelper.recycleList().add(it)
                refHelper.track(it)
            }
            // Bounds that should be considered as border. Used for snapping
            val border = showState.getTransformedRect(
                getImageToScreenUITransformation(),
                MultiRect.obtainKeyed(refHelper)
            )

            if (event.isDirty) {
                startPos.setRelativeSource(settings.normalizedX, settings.normalizedY, settings.clampedSize, settings.rotation)

                // A gesture that starts on a corner edge keeps the sprite center fixed for its
                // whole duration.
                startMotionWithFixedCenterPoint = boundingBoxUIElement.hitTestPoint(
                    event.parent.getMappedPointer(0)
                ) is CornerEdge
                if (startMotionWithFixedCenterPoint) {
                    fixedCenterPointX = startPos.destinationX
                    fixedCenterPointY = startPos.destinationY
                    event.parent.setLocalPoint(fixedCenterPointX, fixedCenterPointY)
                }

                val multiTouchDiff = event.parent.obtainDiff().also {
                    refHelper.recycleList().add(it)
                    refHelper.track(it)
                }

                val baseDistance = multiTouchDiff.baseDistance

                startPos.setDestination(
                    snappingHelper.startSnapX(
                        startPos.destinationX,
                        border,
                        rotationPreview
                    ),
                    snappingHelper.startSnapY(
                        startPos.destinationY,
                        border,
                        rotationPreview
                    ),
                    rotation = snappingHelper.startSnapRotation(
                        startPos.destinationRotationRaw,
                        baseDistance
                    )
                )

                // Start-snapping has already been applied to startPos, so snapping state is reset
                // for the moves that follow.
                snappingHelper.reset()
            } else if (event.isActionUp) {
                snappingHelper.reset()
            } else {
                if (startMotionWithFixedCenterPoint) {
                    event.parent.setLocalPoint(fixedCenterPointX, fixedCenterPointY)
                }

                formatPos.setDestination(
                    startPos.destinationX,
                    startPos.destinationY,
                    startPos.destinationRadiusRaw,
                    startPos.destinationRotationRaw
                )

                val multiTouchDiff = event.parent.obtainDiff().also {
                    refHelper.recycleList().add(it)
                    refHelper.track(it)
                }

                formatPos.offsetDestinationPosition(
                    multiTouchDiff.xDiff,
                    multiTouchDiff.yDiff
                )
                formatPos.destinationRotationRaw = (
                    formatPos.destinationRotationRaw + multiTouchDiff.angleDiff
                )
                formatPos.destinationRadiusRaw = (
                    formatPos.destinationRadiusRaw * multiTouchDiff.scale
                )

                // The third argument is true for multi-touch or corner drags, the cases in which
                // rotation can change.
                formatPos.destinationRotationRaw = (snappingHelper.snapRotation(
                    formatPos.destinationRotationRaw,
                    multiTouchDiff.baseDistance,
                    event.pointerCount > 1 || startMotionWithFixedCenterPoint
                ))
                // snapping
                formatPos.setDestinationPosition(
                    snappingHelper.snapX(
                        formatPos.destinationX,
                        border,
                        rotationPreview
                    ),
                    snappingHelper.snapY(
                        formatPos.destinationY,
                        border,
                        rotationPreview
                    )
                )

                // Prevent sticker to be lose outside the crop rect
                formatPos.setDestinationPosition(Easing.clamp(
                    formatPos.destinationX,
                    border.getLeft(),
                    border.getRight()
                ), Easing.clamp(
                    formatPos.destinationY,
                    border.getTop(),
                    border.getBottom()
                ))

                // set next sprite position
                settings.updateTransform(formatPos.sourceRatioX,
                    formatPos.sourceRatioY,
                    formatPos.sourceRotationRaw,
                    formatPos.sourceRadiusRelativeToMin)

                // startPos is shifted by the helper's reported offsets, so later move events,
                // which restart from startPos, include that shift.
                if (snappingHelper.hasOffset()) {
                    // apply the snapping
                    startPos.offsetDestinationPosition(
                        snappingHelper.offsetX(),
                        snappingHelper.offsetY()
                    )
                }

            }
        }
        refHelper.recycle()

        // Renders after every event, even when the sticker is not movable.
        render()
    }

    @androidx.annotation.MainThread
    override fun doRespondOnClick(event: TouchGesture): Boolean {
        // The hit test includes the 10 dp margin from isInBitmap.
        val isBitmapTouched = isInBitmap(event)


        if (isBitmapTouched) {
            // Only an active sticker with variants switches to its next variant and reloads its
            // image. The hit result is returned either way, so callers know the tap landed on the
            // sprite.
            if (settings.active && settings.hasVariants()) {
                settings.cycleVariant()
                refresh()
            }
        }

        return isBitmapTouched
    }

    /**
     * Get the destination rect of the sprite, centered at the origin, for the given transformation
     */
    @androidx.annotation.AnyThread
    fun obtainSpriteDestinationRect(transformation: TransformMatrix): MultiRect {
        // The rect is sized by MultiRect.obtainFitted from the sprite dimensions, each at least 1
        // so an unloaded sprite has no zero side, within a square bound of sourceRadiusRaw.
        val rectVector = obtainSpriteVector(transformation)

        val outputRect = MultiRect.obtainFitted(
            max(spriteWidth.toDouble(), 1.0),
            max(spriteHeight.toDouble(), 1.0),
            rectVector.sourceRadiusRaw.toDouble(),
            rectVector.sourceRadiusRaw.toDouble()
        )

        // Re-centered on the origin so it pairs with the sprite matrix, which carries the
        // translation.
        outputRect.offset(-outputRect.centerX(), -outputRect.centerY())

        rectVector.recycle()
        return outputRect
    }

    /**
     * Return a matrix that describes the rotation and position of the Sprite
     */
    @androidx.annotation.AnyThread
    fun obtainSpriteMatrix(): TransformMatrix {
        val imageVector = obtainSpriteVector(null)

        val matrix = TransformMatrix.obtain()
        matrix.postTranslate(imageVector.sourceX, imageVector.sourceY)

        if (settings.isHorizontalMirrored()) {
            matrix.postScale(-1f, 1f, imageVector.sourceX, imageVector.sourceY)
        }

        matrix.postRotate(imageVector.sourceRotationRaw, imageVector.sourceX, imageVector.sourceY)


        imageVector.recycle()
        return matrix
    }

    /**
     * Get the bounds of the sprite in screen space, optionally including its rotation.
     */
    @androidx.annotation.AnyThread
    fun obtainSpriteScreenBounds(withRotation: Boolean = true): MultiRect {

        // Same construction as obtainSpriteMatrix, but in screen space through the UI
        // transformation. Unlike obtainSpriteDestinationRect, the sprite size is not raised to 1
        // here.
        val imageVector = obtainSpriteVector(getImageToScreenUITransformation())

        val outputRect = MultiRect.obtainFitted(spriteWidth.toDouble(), spriteHeight.toDouble(),
            imageVector.destinationRadiusRaw.toDouble(), imageVector.destinationRadiusRaw.toDouble())

        outputRect.offset(-outputRect.centerX(), -outputRect.centerY())

        val matrix = TransformMatrix.obtain()
        matrix.postTranslate(imageVector.destinationX, imageVector.destinationY)

        if (settings.isHorizontalMirrored()) {
            matrix.postScale(-1f, 1f, imageVector.destinationX, imageVector.destinationY)
        }

        if (withRotation) {
            matrix.postRotate(imageVector.destinationRotationRaw, imageVector.destinationX, imageVector.destinationY)
        }

        // The fitted rect, centered at the origin, is mapped through translation, mirror and
        // optional rotation into screen bounds.
        matrix.mapRect(outputRect)

        matrix.releaseToPool()
        imageVector.recycle()

        return outputRect
    }

    /**
     * Pooled vector that the caller must recycle. A null transformation yields coordinates in
     * image space.
     */
    fun obtainSpriteVector(transformation: TransformMatrix?): TransformedVector {
        val ret = TransformedVector.POOL.obtain()

        ret.updateTransformation(transformation, imageRect.width(), imageRect.height())
        ret.setRelativeSource(settings.normalizedX, settings.normalizedY, settings.clampedSize, settings.rotationDegrees)

        return ret
    }

    @androidx.annotation.WorkerThread
    open fun refreshSync(): Boolean {
        cachePixelSize = -1L
        isCacheLoading = false
        return loadBitmapCacheSync()
    }

    /**
     * Reload the bitmap cache, or mark a refresh as pending while a load is running
     */
    @androidx.annotation.MainThread
    open fun refresh() {

        // A refresh requested during a load is deferred and replayed by setImageDimensionTask when
        // the load finishes.
        if (isCacheLoading) {
            wantRefresh = true
            return
        }

        // Reset to -1L, so the cache is reloaded even if it has the same size.
        cachePixelSize = -1L
        isCacheLoading = false
        loadBitmapCacheAsync()
    }

    @androidx.annotation.AnyThread
    fun setImageDimensions() {
        if (imageRect.width() == 0) {
            return
        }

        if (isInitialTextureRendered) {
            if (!settings.hasInitialPosition()) {
                val imageVector = obtainSpriteVector(getImageToScreenUITransformation())


                val allCropRect = showState.getTransformedRect(getImageToScreenUITransformation(),
                    MultiRect.obtainEmpty()
                )

                imageVector.setDestination(
                    allCropRect.centerX(), allCropRect.centerY(),
                    0.75f * min(allCropRect.width(), allCropRect.height()),
                    0f)
                allCropRect.recycle()


                settings.updateTransform(imageVector.sourceRatioX, imageVector.sourceRatioY, imageVector.sourceRotationRaw, imageVector.sourceRadiusRelativeToMin)


                imageVector.recycle()
                if (stateHandler.getStateModel(TransformSettings::class.java).isHorizontalFlipped) {
                    settings.flipVertical()
                }
            }

            render()
        }
    }

    /**
     * Written by refresh and cleared by setImageDimensionTask.
     */
    @Volatile
    var wantRefresh = false

    /**
     * The sprite's on-screen pixel area, for example 300x150 gives 45000. It is 0 while imageRect
     * is empty, which makes internalLoadBitmapCache refuse the load.
     */
    private fun getPreviewSize(): Long {
        if (imageRect.width() > 0 && imageRect.height() > 0) {
            val previewVector = obtainSpriteDestinationRect(getImageToScreenUITransformation())
            val size = (previewVector.width() * previewVector.height()).roundToLong()
            previewVector.recycle()
            return size
        } else {
            return 0L
        }
    }


    @SuppressLint("WrongThread")
    @androidx.annotation.AnyThread
    open fun internalLoadBitmapCache(pixelSize: Long, sync: Boolean): Boolean {
        if (pixelSize == 0L) {
            return false
        }

        if (!this::glTexture.isInitialized)
            return false

        if (isCacheLoading && !sync) {
            return false
        }
        val newPixelSize = Easing.clamp(pixelSize, CACHE_THRESHOLD, maxCachePixelSize)

        val texture = glTexture

        // Skip reloads whose size change is smaller than a one pixel border around the texture.
        val nextPowSize = max(
            CACHE_THRESHOLD,
            (texture.width + 2L) * (texture.height + 2L) - texture.width * texture.height)
        if (isInitialTextureRendered && cachePixelSize >= 0 && abs(newPixelSize - cachePixelSize) < nextPowSize) {
            return false
        }

        isCacheLoading = true
        // Both sizes are set before the task runs. The task reads loadCachePixelSize when it runs,
        // and cachePixelSize is the reference for the next skip check.
        loadCachePixelSize = newPixelSize
        cachePixelSize = newPixelSize

        if (sync) {
            loadPictureCacheTask.run()
        } else {
            loadPictureCacheTask.invoke()
        }

        return true
    }


    /**
     * Start the process that will load the best bitmap size on a new thread.
     *
     * @param pixelSize The number of target pixels of the final render.
     * @return if the RenderTask is created. Only if it is created the render task should run later on.
     */
    @androidx.annotation.MainThread
    open fun loadBitmapCacheAsync(pixelSize: Long = getPreviewSize()): Boolean {
        return internalLoadBitmapCache(pixelSize, false)
    }

    /**
     * Load the bitmap cache on the calling thread.
     */
    @androidx.annotation.WorkerThread
    open fun loadBitmapCacheSync(pixelSize: Long = getPreviewSize()): Boolean {
        return internalLoadBitmapCache(pixelSize, true)
    }

    /**
     * Posted by finishLoad after every load. It places the sticker first, then replays a refresh
     * that was deferred during the load.
     */
    val setImageDimensionTask = object : ThreadUtils.MainThreadRunnable() {
        override fun run() {
            setImageDimensions()

            if (wantRefresh) {
                wantRefresh = false
                refresh()
            }
        }
    }

    /**
     * CONFIG means the asset changed: the source is invalidated, segmentation is requested again
     * for temporary assets, background removal is reset to unknown and off, and the image is
     * reloaded.
     */
    override fun onStateChangeEvent(event: String) {
        when (event) {
            "ImageStickerLayerSettings.SpriteLayer.POSITION",
            "ImageStickerLayerSettings.EDIT_MODE",
            "ImageStickerLayerSettings.SpriteLayer.PLACEMENT_INVALID",
            "ImageStickerLayerSettings.REMOVE_BACKGROUND" -> {
                render()
            }
            "ImageStickerLayerSettings.SpriteLayer.COLOR_FILTER" -> {
                render()
            }
            "ImageStickerLayerSettings.STATE_REVERTED" -> {
                refresh()
                render()
            }
            "ImageStickerLayerSettings.CONFIG" -> {
                settings.currentAsset.imageSource.invalidate()

                segmentationNeedUpdate = settings.currentAsset.isTemporary()
                settings.updateBgRemovalSupport(BgRemovalSupport.UNKNOWN)
                settings.removeBackground = false

                refresh()
            }
        }
    }

    /**
     * Clears the texture state so the next preview draw goes through the not-rendered branch of
     * onDrawLayer, which requests a reload.
     */
    override fun onRebound() {
        super.onRebound()
        isInitialTextureRendered = false
        isCacheLoading = false
        cachePixelSize = -1L
        render()
    }

    /**
     * Runs on the main thread and starts a background load. Until a texture has been drawn, it
     * reposts itself and requests a render, so it keeps retrying on each main-thread turn.
     */
    val invalidateCache = object : ThreadUtils.MainThreadRunnable() {
        override fun run() {
            loadBitmapCacheAsync()
            if (!isInitialTextureRendered) {
                ThreadUtils.runOnMainThread(this)

                render()
            }
        }
    }

    override fun setImageRect(rect: Rect) {
        imageRect.set(rect)
        // A load asked for before the rect was known had no size and loaded nothing.
        if (!isInitialTextureRendered) loadBitmapCacheAsync()
    }

    @SourceAnnotation("EditorShowState.TRANSFORMATION")
    @androidx.annotation.MainThread
    override fun onWorldTransformationChanged(showState: EditorShowState) {
        super.onWorldTransformationChanged(showState)
    }

    /**
     * Corner frame drawn around the sprite; onMotionEvent hit-tests it to detect drags that start
     * on a CornerEdge.
     */
    val boundingBoxUIElement = CornerGroup()
    /** Updates the position of the focus frame UI element.  */
    fun updateUIElements() {
        // Built the same way as startPos in onMotionEvent, using settings.rotation, so the frame
        // matches the gesture's start state.
        val scaledRotRad = TransformedVector.POOL.obtain().also {
            it.updateTransformation(getImageToScreenUITransformation(), imageRect.width(), imageRect.height())
            it.setRelativeSource(settings.normalizedX, settings.normalizedY, settings.clampedSize, settings.rotation)
        }

        boundingBoxUIElement.setTransform(getImageToScreenUITransformation())
        boundingBoxUIElement.setPosition(scaledRotRad.sourceX, scaledRotRad.sourceY)
        boundingBoxUIElement.setRotation(scaledRotRad.sourceRotationRaw)


        val destinationSize = obtainSpriteDestinationRect(getImageToScreenUITransformation())
        boundingBoxUIElement.setScale(destinationSize.width(), destinationSize.height())

        destinationSize.recycle()

        scaledRotRad.recycle()
    }

    @androidx.annotation.MainThread
    override fun onDrawUI(canvas: Canvas) {
        super.onDrawUI(canvas)

        // Snapping guides and the frame are drawn only for the top layer. Snapping gets the
        // unrotated bounds, the vector, the rotated bounds and the visible border; all of them are
        // recycled before the frame is updated and drawn.
        if (settings.isTopLayer) {
            val refHelper = RecyclePool.obtain()
            val rotationPreview = obtainSpriteScreenBounds(withRotation = false)
            refHelper.recycleList().add(rotationPreview)
            refHelper.track(rotationPreview)

            val scaledRotRad = obtainSpriteVector(getImageToScreenUITransformation())
            refHelper.recycleList().add(scaledRotRad)
            refHelper.track(scaledRotRad)


            val rotationPreview3 = obtainSpriteScreenBounds(withRotation = true)
            refHelper.recycleList().add(rotationPreview3)
            refHelper.track(rotationPreview3)

            val border = showState.getTransformedRect(
                getImageToScreenUITransformation(),
                MultiRect.obtainKeyed(refHelper)
            )

            snappingHelper.draw(canvas, scaledRotRad, rotationPreview, rotationPreview3, border)
            refHelper.recycle()

            updateUIElements()
            boundingBoxUIElement.draw(canvas)
        }

    }

    /**
     * Runs after every property initializer above. It requests setImageDimensions through a
     * MainThreadRunnable, invalidates the asset's image source, and asks for a first render.
     */
    init {
        object : ThreadUtils.MainThreadRunnable() {
            @androidx.annotation.MainThread
            override fun run() {
                setImageDimensions()
            }
        }.invoke()
        settings.currentAsset.imageSource.invalidate()
        render()
    }

    companion object {
        /**
         * A constant float color value used as the outside color of the sticker program.
         */
        val OUTSIDE_COLOR_RGBA = floatArrayOf(24 / 255f, 24 / 255f, 24 / 255f, 1f)


        /**
         * Minimum cache pixel count and minimum size change for a reload; read on every load, so
         * changing it affects existing renderers.
         */
        @JvmField
        var CACHE_THRESHOLD = 16384L

        /**
         * Target length of the shorter side of the bitmap handed to segmentation, used by
         * computeScale.
         */
        val MASK_SIZE_IN_PIXEL = 256

        /**
         * The snapping distance for the center points
         */
        @JvmField
        var SNAP_RANGE_IN_DP = 10f

        /**
         * The snapping padding of the edges
         */
        @JvmStatic
        var SNAP_PADDING_TOP: Float = 0.05f

        @JvmStatic
        var SNAP_PADDING_LEFT: Float = 0.05f

        @JvmStatic
        var SNAP_PADDING_RIGHT: Float = 0.05f

        @JvmStatic
        var SNAP_PADDING_BOTTOM: Float = 0.05f

        /**
         * Snap the sticker to the center of the crop horizontal line
         */
        @JvmStatic
        var SNAP_TO_VERTICAL_CENTER: Boolean = true

        /**
         * Snap the sticker to the center of the crop vertical line
         */
        @JvmStatic
        var SNAP_TO_HORIZONTAL_CENTER: Boolean = true

        /**
         * Snap to 90 degree rotation position
         */
        @JvmField
        var SORTED_ROTATION_SNAP_POINTS_90 = floatArrayOf(0f, 90f, 180f, 270f, 360f)
        /**
         * Snap to 45 degree rotation position
         */
        @JvmField
        var SORTED_ROTATION_SNAP_POINTS_45 = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)

        /**
         * Defaults to the 45 degree points. It is passed to snappingHelper at construction, so
         * reassigning it only affects renderers created later.
         */
        @JvmField
        var SORTED_ROTATION_SNAP_POINTS = SORTED_ROTATION_SNAP_POINTS_45
    }
}
