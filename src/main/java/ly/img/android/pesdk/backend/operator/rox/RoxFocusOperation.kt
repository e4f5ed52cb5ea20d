/*
 * Renders the focus effect: a radial, linear, mirrored or gaussian blur over the edited image,
 * chosen by the focus mode in FocusSettings. doOperation first fills sourceVirtualMipMapTexture
 * with padded, progressively downscaled copies of the requested source region (generateMipMaps),
 * then maps the focus position, radii and angle into crop coordinates. One of the apply methods
 * then runs its blur program twice, first from the source mip map into the matching levels of
 * preStepVirtualMipMapTexture and then from that pre-step into frameBufferTexture, which is
 * returned as the rendered layer. The three textures and cropRect are shared instance state, so
 * generateMipMaps must run before any apply method within the same request. With NO_FOCUS the
 * source is passed through untouched.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import androidx.annotation.CallSuper
import androidx.annotation.WorkerThread
import app.effect.shader.GaussianBlurProgram
import app.effect.shader.LinearBlurGlProgram
import app.effect.shader.MirroredBlurGlProgram
import app.effect.shader.RadialBlurGlProgram
import app.geometry.TransformMatrix
import app.layout.SpriteVector as TransformedVector
import events.SourceAnnotation as OnEvent
import gl.quad.GlResource as GlObject
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings.MODE as Mode
import ly.img.android.pesdk.backend.model.state.TransformSettings
import render.surface.BaseLayer
import render.surface.GlFrameBufferTexture as GlTexture
import render.surface.VirtualMipMapTexture
import render.surface.VirtualMipMapTexture.LodRect
import render.surface.VirtualMipMapTexture.SamplerMode
import request.RenderRequest
import requests.SourceRequest as RequestContext
import kotlin.math.ceil
import kotlin.math.log2

/**
 * Operation that renders the Focus feature (RADIAL, LINEAR, MIRRORED, GAUSSIAN).
 */
open class RoxFocusOperation : RoxGlOperation() {

    /**
     * Returned unchanged by getEstimatedMemoryConsumptionFactor.
     */
    private val memoryConsumptionFactor: Float = 2f

    /**
     * Each program and texture is created lazily by GlObject.Delegate on first access. All four
     * blur programs share the same two-pass texture setup below and differ only in their shape
     * uniforms.
     */
    private val radialBlurProgram by GlObject.Delegate { RadialBlurGlProgram() }
    private val linearBlurProgram by GlObject.Delegate { LinearBlurGlProgram() }
    private val mirroredBlurProgram by GlObject.Delegate { MirroredBlurGlProgram() }
    private val gaussianBlurProgram by GlObject.Delegate { GaussianBlurProgram() }
    /**
     * Holds up to 8 padded levels of the source image, filled by generateMipMaps and sampled in
     * the pre-step of every blur mode.
     */
    private val sourceVirtualMipMapTexture by GlObject.Delegate { VirtualMipMapTexture() }

    /**
     * Mip-map texture that receives the blur pre-step and is the source of the final rendering step
     */
    private val preStepVirtualMipMapTexture by GlObject.Delegate { VirtualMipMapTexture() }

    /**
     * Frame buffer for the final rendering step
     */
    private val frameBufferTexture by GlObject.Delegate {
        // Linear filtering is set once here; the size is set per request at the end of
        // generateMipMaps.
        GlTexture().apply { setFilter(GLES20.GL_LINEAR) }
    }

    /**
     * Resolved from the state handler on first use, so the state handler has to be available
     * before doOperation runs.
     */
    val showState by lazy { getStateHandler().getStateModel(EditorShowState::class.java) }
    val focusSettings by lazy { getStateHandler().getStateModel(FocusSettings::class.java) }
    val transformSettings by lazy { getStateHandler().getStateModel(TransformSettings::class.java) }

    private var dirty = false

    /**
     * Scratch buffer reused by the linear and mirrored blurs: start x, start y, end x, end y.
     * mapPoints overwrites it in place, so its values are only valid right after each rotation.
     */
    private val tempPoints = floatArrayOf(0f, 0f, 0f, 0f)

    /**
     * Taken from the MultiRect pool once and overwritten at the start of each focused render with
     * the current image rect. generateMipMaps and every setImageRegion call read it.
     */
    private val cropRect: MultiRect = MultiRect.obtain()

    override fun getEstimatedMemoryConsumptionFactor(): Float = memoryConsumptionFactor

    /**
     * Runs on any change to radius, intensity, position or mode, so each of these edits causes a
     * re-render through the base class.
     */
    @OnEvent("FocusSettings.GRADIENT_RADIUS", "FocusSettings.INTENSITY", "FocusSettings.POSITION", "FocusSettings.MODE")
    @CallSuper
    override fun flagAsDirty() {
        // Needed because of @CallSuper: subclasses that override this must still reach the base
        // implementation.
        super.flagAsDirty()
    }

    /**
     * Produces the output layer for one render request: the raw source for NO_FOCUS, otherwise
     * frameBufferTexture after the mode's blur has drawn into it.
     */
    override fun doOperation(requested: RenderRequest): BaseLayer? {
        val mode = focusSettings.focusMode

        // With no focus effect the source texture is fetched for the same request and returned
        // directly, so no mip maps or blur passes are built.
        if (mode === Mode.NO_FOCUS) {
            val context = RequestContext.obtainFrom(requested)
            val layerListHolder = requestSourceAsTexture(context)
            context.recycle()
            return layerListHolder
        }

        // Has to come before generateMipMaps, which derives its level of detail from this rect,
        // and before the blur programs, which pass it to setImageRegion.
        cropRect.set(showState.imageRect)

        // Fills sourceVirtualMipMapTexture and sizes frameBufferTexture; the apply methods below
        // rely on both.
        generateMipMaps(requested)

        // Pooled object, returned to its pool after the blur has been drawn.
        val transformation = TransformedVector.obtain()
        val matrix = transformSettings.obtainImageTransformation()
        // Sets up the mapping from relative focus values into the crop's pixel space using the
        // current image transformation and crop size; the matrix goes back to its pool right
        // after.
        transformation.updateTransformation(
            matrix,
            cropRect.width(),
            cropRect.height()
        )
        matrix.recycle()

        // The focus centre, the clamped inner and outer radii and the angle are fed in as relative
        // values. The apply methods then read the mapped destination values (X, Y, WidthRaw,
        // HeightRaw, RotationRaw).
        transformation.setRelativeSource(
            focusSettings.focusX,
            focusSettings.focusY,
            focusSettings.clampedInnerRadius,
            focusSettings.clampedOuterRadius,
            focusSettings.focusAngle,
        )

        // Blur strength scales with the shorter crop side. For example, a 1000×800 crop gives 800
        // / 20 = 40.
        val intensity: Float = Math.min(cropRect.width(), cropRect.height()) / SCALE_DIVISOR
        // The +1 keeps the radius at least 1 even at zero intensity. With the numbers above and an
        // intensity of 0.5, the radius is 40 * 0.5 + 1 = 21.
        val actualRadius = intensity * focusSettings.intensity + 1

        // Every branch writes its result into frameBufferTexture. The gaussian branch ignores the
        // transformation because it has no focus shape.
        when (mode) {
            Mode.RADIAL -> {
                applyRadialBlur(actualRadius, requested.getRegion(), transformation)
            }
            Mode.LINEAR -> {
                applyLinearBlur(actualRadius, requested.getRegion(), transformation)
            }
            Mode.MIRRORED -> {
                applyMirroredBlur(actualRadius, requested.getRegion(), transformation)
            }
            Mode.GAUSSIAN -> {
                applyGaussianBlur(actualRadius, requested.getRegion())
            }
            // NO_FOCUS has already returned above, so this branch throws if it is ever reached.
            Mode.NO_FOCUS -> throw IllegalStateException()
            else -> {
            }
        }
        transformation.recycle()

        // The same framebuffer object is returned on every call, so its content is replaced by the
        // next render.
        return frameBufferTexture
    }

    /**
     * Uniform gaussian blur. Pass one blurs each source mip level into the same-index level of
     * preStepVirtualMipMapTexture; pass two blurs that pre-step into frameBufferTexture. Both
     * passes use one program, so the uniforms set first (region, texture size, radius) apply to
     * both, and only padding, image and offset are changed between draws.
     */
    @WorkerThread
    fun applyGaussianBlur(
        actualRadius: Float,
        sourceRect: MultiRect
    ) {
        // The program is configured for as many levels as the source mip map has, so
        // generateMipMaps must already have set that count.
        gaussianBlurProgram.configure(mode = SamplerMode.TEXTURE_CHOICE, levels = sourceVirtualMipMapTexture.getLevelCount())
        gaussianBlurProgram.apply {
            useProgram()
            // Maps the requested region inside cropRect onto the source texture's pixel size.
            setImageRegion(sourceRect, cropRect, sourceVirtualMipMapTexture.getWidth(), sourceVirtualMipMapTexture.getHeight())
            setTextureSize(
                sourceVirtualMipMapTexture.getWidth(), sourceVirtualMipMapTexture.getHeight()
            )
            setBlurRadius(actualRadius)

            // The pre-step copies the source's geometry (start dimension, lod, width, height) so
            // that its levels line up one-to-one with the source levels it is drawn from.
            preStepVirtualMipMapTexture.apply {
                val size = sourceVirtualMipMapTexture.getWidth()
                val maxLevels = sourceVirtualMipMapTexture.getHeight()
                val startDimension = sourceVirtualMipMapTexture.getStartDimension()
                val lod = sourceVirtualMipMapTexture.getLod()

                // `size` holds the source width and `maxLevels` its height here; these names are
                // used as they stand in every method of this class.
                setStartDimension(startDimension)
                setLod(lod)

                // Levels are added until the padded image fits in half the maximum texture size,
                // capped at 8. For example, if maxTextureSize() were 4096 with lod 3, start
                // dimension 5 and a 5000×3000 image: (8 * 5 + 5000) / 2048 ≈ 2.46, log2 ≈ 1.30,
                // ceil gives 2, plus one makes 3 levels. At 2000 px the ratio is under 1 and is
                // clamped to 1, giving log2 = 0 and a single level.
                val levelsNeeded = 8.coerceAtMost(ceil(log2((((1 shl lod) * startDimension + Math.max(size, maxLevels)) / (BaseLayer.maxTextureSize() / 2.0)).coerceAtLeast(1.0))).toInt() + 1)
                setLevelCount(levelsNeeded)

                setWidth(size)
                setHeight(maxLevels)

                // True when the lod needs more halvings than there are levels. The last level then
                // carries the remaining padding.
                val hasShrinkLodLevels = lod > getLevelCount()

                // Level i is drawn at 1/2^i of the full size, with a border of `dimension` texels
                // on every side.
                for (i in 0 until getLevelCount()) {
                    val scale = 1 shl i

                    val isShrinkLodTexture = hasShrinkLodLevels && i == getLevelCount() - 1
                    // `1 shl lod - i` shifts by (lod - i), because subtraction binds tighter than
                    // the infix shl. Example: start dimension 5, lod 4, two levels: level 1 is the
                    // shrink level and gets 5 * 2^3 = 40, while level 0 keeps 5.
                    val dimension = if (isShrinkLodTexture) startDimension * (1 shl lod - i) else startDimension

                    // The border is added on both sides, so it counts twice in each dimension.
                    val overlay = dimension * 2

                    // Integer division, then the border. For example, a 2000 px width at level 1
                    // with dimension 5 gives 1000 + 10 = 1010. coerceAtLeast(1) keeps tiny levels
                    // from reaching a zero size.
                    val nextWidth = (size / scale + overlay).coerceAtLeast(1)
                    val nextHeight = (maxLevels / scale + overlay).coerceAtLeast(1)

                    // levelInfo stores four ints per level: width, height, border dimension and
                    // total overlay. It is read later when the texture is sampled.
                    getLevelInfo()[i * 4 + 0] = nextWidth
                    getLevelInfo()[i * 4 + 1] = nextHeight
                    getLevelInfo()[i * 4 + 2] = dimension
                    getLevelInfo()[i * 4 + 3] = overlay

                    (getTextures()[i] as GlTexture).also { tex ->
                        if (getLevelCount() == 1) {
                            // The filter depends on the level's role: a lone level uses trilinear
                            // mipmap filtering, the shrink level uses nearest-mipmap linear
                            // filtering, and the other levels use plain linear filtering.
                            tex.setFilter(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                        } else if (isShrinkLodTexture) {
                            tex.setFilter(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                        } else {
                            tex.setFilter(GLES20.GL_LINEAR)
                        }

                        (getTextures()[i] as GlTexture).changeSize(nextWidth, nextHeight)

                        // stopRecording sits in finally so that the level's framebuffer is
                        // released even when drawing throws; the exception is only printed, and
                        // the loop continues with the next level.
                        try {
                            tex.startRecording(true, 0)

                            // Describes this level's padded tile. The absolute padding is in
                            // full-resolution pixels, so a 5-texel border at level 1 covers 10
                            // source pixels.
                            val imageProvider = LodRect.obtain().apply {
                                setWidth(nextWidth)
                                setHeight(nextHeight)
                                setPaddingTop(dimension * scale)
                                setPaddingLeft(dimension * scale)
                                setPaddingRight(dimension * scale)
                                setPaddingBottom(dimension * scale)
                                setScale(scale)
                                // The relative padding is the border as a fraction of the level
                                // texture, e.g. 5 / 1010 horizontally in the example above. The
                                // program uses it to keep the border out of the output area.
                                setRelativeTop(dimension.toFloat() / nextHeight.toFloat())
                                setRelativeLeft(dimension.toFloat() / nextWidth.toFloat())
                                setRelativeRight(dimension.toFloat() / nextWidth.toFloat())
                                setRelativeBottom(dimension.toFloat() / nextHeight.toFloat())
                            }

                            gaussianBlurProgram.apply {
                                setPadding(
                                    imageProvider.getRelativeLeft(),
                                    imageProvider.getRelativeTop(),
                                    imageProvider.getRelativeRight(),
                                    imageProvider.getRelativeBottom(),
                                )

                                // The pre-step draws with offset 0.5, 0.5, while the final pass
                                // uses -CENTER, CENTER. The two passes must keep these distinct
                                // values.
                                setOffset(0.5f, 0.5f)
                                // Pass one reads the source mip map at the same level index that
                                // is being recorded.
                                setImage(sourceVirtualMipMapTexture)
                                draw()
                            }
                            imageProvider.recycle()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            tex.stopRecording()
                        }
                    }
                }

                // Fills any unused slots up to 8 with copies of the last real level, so every one
                // of the 8 entries holds valid sizes. With 8 levels the loop does nothing.
                for (level in getLevelCount() until 8) {
                    getLevelInfo()[level * 4 + 0] = getLevelInfo()[(getLevelCount() - 1) * 4 + 0]
                    getLevelInfo()[level * 4 + 1] = getLevelInfo()[(getLevelCount() - 1) * 4 + 1]
                    getLevelInfo()[level * 4 + 2] = getLevelInfo()[(getLevelCount() - 1) * 4 + 2]
                    getLevelInfo()[level * 4 + 3] = getLevelInfo()[(getLevelCount() - 1) * 4 + 3]
                }

                // Final pass into the output framebuffer, which generateMipMaps sized to the
                // source width and height.
                frameBufferTexture.apply {
                    try {
                        startRecording(true, 0)

                        gaussianBlurProgram.apply {
                            // Zero padding makes the final draw cover the whole target, with no
                            // border excluded.
                            setPadding(0f, 0f, 0f, 0f)
                            setImage(preStepVirtualMipMapTexture)
                            setOffset(-CENTER, CENTER)
                            draw()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        stopRecording()
                    }
                }
            }
        }
    }

    /**
     * Blur that is controlled by a line through the focus centre. The same two-pass, per-level
     * scheme as applyGaussianBlur is used; in addition a start point and an end point are set once
     * and are used by both passes.
     */
    @WorkerThread
    fun applyLinearBlur(
        actualRadius: Float,
        sourceRect: MultiRect,
        transformation: TransformedVector
    ) {
        val px = transformation.destinationX
        val py = transformation.destinationY
        val angleMap = transformation.destinationRotationRaw
        // The difference between the mapped height and width values; it becomes the distance
        // between the start point and the end point.
        val slope = transformation.destinationHeightRaw - transformation.destinationWidthRaw

        tempPoints[0] = px
        tempPoints[1] = py
        tempPoints[2] = px
        // Before rotation the end point sits `slope` units straight above the centre, e.g. centre
        // (100, 100) with slope 50 gives (100, 50).
        tempPoints[3] = py - slope

        val t = TransformMatrix.obtain()
        // Rotating about the centre leaves the start point in place and swings the end point by
        // the mapped focus angle.
        t.setRotate(angleMap, px, py)
        t.mapPoints(tempPoints)
        t.recycle()

        // Everything from here matches applyGaussianBlur except for the linear program and the two
        // point uniforms.
        linearBlurProgram.configure(mode = SamplerMode.TEXTURE_CHOICE, levels = sourceVirtualMipMapTexture.getLevelCount())
        linearBlurProgram.apply {
            useProgram()
            setImageRegion(sourceRect, cropRect, sourceVirtualMipMapTexture.getWidth(), sourceVirtualMipMapTexture.getHeight())
            setTextureSize(
                sourceVirtualMipMapTexture.getWidth(), sourceVirtualMipMapTexture.getHeight()
            )
            setBlurRadius(actualRadius)
            setStartPoint(tempPoints[0], tempPoints[1])
            setEndPoint(tempPoints[2], tempPoints[3])

            preStepVirtualMipMapTexture.apply {
                val size = sourceVirtualMipMapTexture.getWidth()
                val maxLevels = sourceVirtualMipMapTexture.getHeight()
                val startDimension = sourceVirtualMipMapTexture.getStartDimension()
                val lod = sourceVirtualMipMapTexture.getLod()

                setStartDimension(startDimension)
                setLod(lod)

                // Same level count formula as the source mip map, so the pre-step gets the same
                // number of levels.
                val levelsNeeded = 8.coerceAtMost(ceil(log2((((1 shl lod) * startDimension + Math.max(size, maxLevels)) / (BaseLayer.maxTextureSize() / 2.0)).coerceAtLeast(1.0))).toInt() + 1)
                setLevelCount(levelsNeeded)

                setWidth(size)
                setHeight(maxLevels)

                // See applyGaussianBlur for how the shrink level, borders and levelInfo entries
                // are derived; the values here are identical.
                val hasShrinkLodLevels = lod > getLevelCount()

                for (i in 0 until getLevelCount()) {
                    val scale = 1 shl i

                    val isShrinkLodTexture = hasShrinkLodLevels && i == getLevelCount() - 1
                    val dimension = if (isShrinkLodTexture) startDimension * (1 shl lod - i) else startDimension

                    val overlay = dimension * 2

                    val nextWidth = (size / scale + overlay).coerceAtLeast(1)
                    val nextHeight = (maxLevels / scale + overlay).coerceAtLeast(1)

                    getLevelInfo()[i * 4 + 0] = nextWidth
                    getLevelInfo()[i * 4 + 1] = nextHeight
                    getLevelInfo()[i * 4 + 2] = dimension
                    getLevelInfo()[i * 4 + 3] = overlay

                    (getTextures()[i] as GlTexture).also { tex ->
                        if (getLevelCount() == 1) {
                            tex.setFilter(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                        } else if (isShrinkLodTexture) {
                            tex.setFilter(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                        } else {
                            tex.setFilter(GLES20.GL_LINEAR)
                        }

                        (getTextures()[i] as GlTexture).changeSize(nextWidth, nextHeight)

                        try {
                            tex.startRecording(true, 0)

                            val imageProvider = LodRect.obtain().apply {
                                setWidth(nextWidth)
                                setHeight(nextHeight)
                                setPaddingTop(dimension * scale)
                                setPaddingLeft(dimension * scale)
                                setPaddingRight(dimension * scale)
                                setPaddingBottom(dimension * scale)
                                setScale(scale)
                                setRelativeTop(dimension.toFloat() / nextHeight.toFloat())
                                setRelativeLeft(dimension.toFloat() / nextWidth.toFloat())
                                setRelativeRight(dimension.toFloat() / nextWidth.toFloat())
                                setRelativeBottom(dimension.toFloat() / nextHeight.toFloat())
                            }

                            linearBlurProgram.apply {
                                setPadding(
                                    imageProvider.getRelativeLeft(),
                                    imageProvider.getRelativeTop(),
                                    imageProvider.getRelativeRight(),
                                    imageProvider.getRelativeBottom(),
                                )

                                setOffset(0.5f, 0.5f)
                                setImage(sourceVirtualMipMapTexture)
                                draw()
                            }
                            imageProvider.recycle()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            tex.stopRecording()
                        }
                    }
                }

                // Pads the 8 levelInfo slots with the last level, as in the other blur modes.
                for (level in getLevelCount() until 8) {
                    getLevelInfo()[level * 4 + 0] = getLevelInfo()[(getLevelCount() - 1) * 4 + 0]
                    getLevelInfo()[level * 4 + 1] = getLevelInfo()[(getLevelCount() - 1) * 4 + 1]
                    getLevelInfo()[level * 4 + 2] = getLevelInfo()[(getLevelCount() - 1) * 4 + 2]
                    getLevelInfo()[level * 4 + 3] = getLevelInfo()[(getLevelCount() - 1) * 4 + 3]
                }

                // Second pass: blurs the pre-step into the returned framebuffer. Here the offset
                // is set before the image, the reverse of the gaussian order; both are plain
                // uniform setters applied before draw.
                frameBufferTexture.apply {
                    try {
                        startRecording(true, 0)

                        linearBlurProgram.apply {
                            setPadding(0f, 0f, 0f, 0f)
                            setOffset(-CENTER, CENTER)
                            setImage(preStepVirtualMipMapTexture)
                            draw()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        stopRecording()
                    }
                }

            }
        }
    }

    /**
     * Blur that is controlled by a band mirrored about a line through the focus centre. The inner
     * radius and gradient size come from the mapped width and height, and the line's direction
     * comes from two rotated points. Otherwise the two passes match applyGaussianBlur.
     */
    @WorkerThread
    fun applyMirroredBlur(
        actualRadius: Float,
        sourceRect: MultiRect,
        transformation: TransformedVector
    ) {
        val px = transformation.destinationX
        val py = transformation.destinationY
        val angleMap = transformation.destinationRotationRaw
        // The mapped width value becomes the program's inner radius.
        val radius = transformation.destinationWidthRaw
        // The gradient size is the distance between the mapped height and width values.
        val slope = transformation.destinationHeightRaw - transformation.destinationWidthRaw

        // Two points symmetric about the centre on a horizontal line. After rotation the line
        // through them follows the focus angle, and the centre stays where it is.
        tempPoints[0] = px - 1000
        tempPoints[1] = py
        tempPoints[2] = px + 1000
        tempPoints[3] = py

        // The rotation is applied to both points in place in tempPoints.
        val t = TransformMatrix.obtain()
        t.setRotate(angleMap, px, py)
        t.mapPoints(tempPoints)
        t.recycle()

        mirroredBlurProgram.configure(mode = SamplerMode.TEXTURE_CHOICE, levels = sourceVirtualMipMapTexture.getLevelCount())
        mirroredBlurProgram.apply {
            useProgram()
            setImageRegion(sourceRect, cropRect, sourceVirtualMipMapTexture.getWidth(), sourceVirtualMipMapTexture.getHeight())
            setTextureSize(
                sourceVirtualMipMapTexture.getWidth(), sourceVirtualMipMapTexture.getHeight()
            )
            setBlurRadius(actualRadius)
            // These shape uniforms stay set for the pre-step draws and for the final draw.
            setInnerRadius(radius)
            setGradientSize(slope)
            setStartPoint(tempPoints[0], tempPoints[1])
            setEndPoint(tempPoints[2], tempPoints[3])

            // Builds the pre-step levels exactly as applyGaussianBlur does.
            preStepVirtualMipMapTexture.apply {
                val size = sourceVirtualMipMapTexture.getWidth()
                val maxLevels = sourceVirtualMipMapTexture.getHeight()
                val startDimension = sourceVirtualMipMapTexture.getStartDimension()
                val lod = sourceVirtualMipMapTexture.getLod()

                setStartDimension(startDimension)
                setLod(lod)

                // The pre-step level count is recomputed from the source geometry, so it always
                // matches the source mip map.
                val levelsNeeded = 8.coerceAtMost(ceil(log2((((1 shl lod) * startDimension + Math.max(size, maxLevels)) / (BaseLayer.maxTextureSize() / 2.0)).coerceAtLeast(1.0))).toInt() + 1)
                setLevelCount(levelsNeeded)

                setWidth(size)
                setHeight(maxLevels)

                val hasShrinkLodLevels = lod > getLevelCount()

                for (i in 0 until getLevelCount()) {
                    val scale = 1 shl i

                    val isShrinkLodTexture = hasShrinkLodLevels && i == getLevelCount() - 1
                    val dimension = if (isShrinkLodTexture) startDimension * (1 shl lod - i) else startDimension

                    val overlay = dimension * 2

                    val nextWidth = (size / scale + overlay).coerceAtLeast(1)
                    val nextHeight = (maxLevels / scale + overlay).coerceAtLeast(1)

                    getLevelInfo()[i * 4 + 0] = nextWidth
                    getLevelInfo()[i * 4 + 1] = nextHeight
                    getLevelInfo()[i * 4 + 2] = dimension
                    getLevelInfo()[i * 4 + 3] = overlay

                    (getTextures()[i] as GlTexture).also { tex ->
                        if (getLevelCount() == 1) {
                            tex.setFilter(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                        } else if (isShrinkLodTexture) {
                            tex.setFilter(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                        } else {
                            tex.setFilter(GLES20.GL_LINEAR)
                        }

                        (getTextures()[i] as GlTexture).changeSize(nextWidth, nextHeight)

                        try {
                            tex.startRecording(true, 0)

                            val imageProvider = LodRect.obtain().apply {
                                setWidth(nextWidth)
                                setHeight(nextHeight)
                                setPaddingTop(dimension * scale)
                                setPaddingLeft(dimension * scale)
                                setPaddingRight(dimension * scale)
                                setPaddingBottom(dimension * scale)
                                setScale(scale)
                                setRelativeTop(dimension.toFloat() / nextHeight.toFloat())
                                setRelativeLeft(dimension.toFloat() / nextWidth.toFloat())
                                setRelativeRight(dimension.toFloat() / nextWidth.toFloat())
                                setRelativeBottom(dimension.toFloat() / nextHeight.toFloat())
                            }

                            mirroredBlurProgram.apply {
                                setPadding(
                                    imageProvider.getRelativeLeft(),
                                    imageProvider.getRelativeTop(),
                                    imageProvider.getRelativeRight(),
                                    imageProvider.getRelativeBottom(),
                                )

                                setOffset(0.5f, 0.5f)
                                setImage(sourceVirtualMipMapTexture)
                                draw()
                            }
                            imageProvider.recycle()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            tex.stopRecording()
                        }
                    }
                }

                // Fills the remaining slots up to 8 with the last level's info.
                for (level in getLevelCount() until 8) {
                    getLevelInfo()[level * 4 + 0] = getLevelInfo()[(getLevelCount() - 1) * 4 + 0]
                    getLevelInfo()[level * 4 + 1] = getLevelInfo()[(getLevelCount() - 1) * 4 + 1]
                    getLevelInfo()[level * 4 + 2] = getLevelInfo()[(getLevelCount() - 1) * 4 + 2]
                    getLevelInfo()[level * 4 + 3] = getLevelInfo()[(getLevelCount() - 1) * 4 + 3]
                }


                // Final pass from the pre-step into frameBufferTexture, as in the other modes.
                frameBufferTexture.apply {
                    try {
                        startRecording(true, 0)

                        mirroredBlurProgram.apply {
                            setPadding(0f, 0f, 0f, 0f)
                            setOffset(-CENTER, CENTER)
                            setImage(preStepVirtualMipMapTexture)
                            draw()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        stopRecording()
                    }
                }
            }
        }
    }

    /**
     * Blur that is controlled by a circle around the focus centre: the inner radius and gradient
     * size come from the mapped values. Inside the level loop the name imageProvider refers to the
     * LodRect and shadows this TransformedVector parameter.
     */
    @WorkerThread
    fun applyRadialBlur(
        actualRadius: Float,
        sourceRect: MultiRect,
        imageProvider: TransformedVector
    ) {
        // Mapped focus centre in crop pixel space; it is passed to setCenter unrotated, since a
        // circle has no angle.
        val px = imageProvider.destinationX
        val py = imageProvider.destinationY
        // The inner radius of the circle, passed to setInnerRadius.
        val radius = imageProvider.destinationWidthRaw
        // The gradient size is the difference between the mapped height and width values.
        val slope = imageProvider.destinationHeightRaw - imageProvider.destinationWidthRaw

        // The program is configured from the source level count before any uniforms are set.
        radialBlurProgram.configure(mode = SamplerMode.TEXTURE_CHOICE, levels = sourceVirtualMipMapTexture.getLevelCount())
        radialBlurProgram.apply {
            useProgram()
            setImageRegion(sourceRect, cropRect, sourceVirtualMipMapTexture.getWidth(), sourceVirtualMipMapTexture.getHeight())
            setTextureSize(
                sourceVirtualMipMapTexture.getWidth(), sourceVirtualMipMapTexture.getHeight()
            )
            setBlurRadius(actualRadius)
            setInnerRadius(radius)
            setGradientSize(slope)
            // All shape uniforms are set before the per-level loop, so both passes see the same
            // circle.
            setCenter(px, py)

            // Pre-step setup identical to applyGaussianBlur.
            preStepVirtualMipMapTexture.apply {
                val size = sourceVirtualMipMapTexture.getWidth()
                val maxLevels = sourceVirtualMipMapTexture.getHeight()
                val startDimension = sourceVirtualMipMapTexture.getStartDimension()
                val lod = sourceVirtualMipMapTexture.getLod()

                setStartDimension(startDimension)
                setLod(lod)

                // Same level count formula as for the source, capped at 8.
                val levelsNeeded = 8.coerceAtMost(ceil(log2((((1 shl lod) * startDimension + Math.max(size, maxLevels)) / (BaseLayer.maxTextureSize() / 2.0)).coerceAtLeast(1.0))).toInt() + 1)
                setLevelCount(levelsNeeded)

                setWidth(size)
                setHeight(maxLevels)

                val hasShrinkLodLevels = lod > getLevelCount()

                for (i in 0 until getLevelCount()) {
                    val scale = 1 shl i

                    val isShrinkLodTexture = hasShrinkLodLevels && i == getLevelCount() - 1
                    val dimension = if (isShrinkLodTexture) startDimension * (1 shl lod - i) else startDimension

                    val overlay = dimension * 2

                    val nextWidth = (size / scale + overlay).coerceAtLeast(1)
                    val nextHeight = (maxLevels / scale + overlay).coerceAtLeast(1)

                    getLevelInfo()[i * 4 + 0] = nextWidth
                    getLevelInfo()[i * 4 + 1] = nextHeight
                    getLevelInfo()[i * 4 + 2] = dimension
                    getLevelInfo()[i * 4 + 3] = overlay

                    (getTextures()[i] as GlTexture).also { tex ->
                        if (getLevelCount() == 1) {
                            tex.setFilter(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                        } else if (isShrinkLodTexture) {
                            tex.setFilter(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                        } else {
                            tex.setFilter(GLES20.GL_LINEAR)
                        }

                        (getTextures()[i] as GlTexture).changeSize(nextWidth, nextHeight)

                        try {
                            tex.startRecording(true, 0)

                            val imageProvider = LodRect.obtain().apply {
                                setWidth(nextWidth)
                                setHeight(nextHeight)
                                setPaddingTop(dimension * scale)
                                setPaddingLeft(dimension * scale)
                                setPaddingRight(dimension * scale)
                                setPaddingBottom(dimension * scale)
                                setScale(scale)
                                setRelativeTop(dimension.toFloat() / nextHeight.toFloat())
                                setRelativeLeft(dimension.toFloat() / nextWidth.toFloat())
                                setRelativeRight(dimension.toFloat() / nextWidth.toFloat())
                                setRelativeBottom(dimension.toFloat() / nextHeight.toFloat())
                            }

                            radialBlurProgram.apply {
                                setPadding(
                                    imageProvider.getRelativeLeft(),
                                    imageProvider.getRelativeTop(),
                                    imageProvider.getRelativeRight(),
                                    imageProvider.getRelativeBottom(),
                                )

                                setImage(sourceVirtualMipMapTexture)
                                setOffset(0.5f, 0.5f)
                                draw()
                            }
                            imageProvider.recycle()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            tex.stopRecording()
                        }
                    }
                }

                // Fills the unused levelInfo slots with copies of the last level.
                for (level in getLevelCount() until 8) {
                    getLevelInfo()[level * 4 + 0] = getLevelInfo()[(getLevelCount() - 1) * 4 + 0]
                    getLevelInfo()[level * 4 + 1] = getLevelInfo()[(getLevelCount() - 1) * 4 + 1]
                    getLevelInfo()[level * 4 + 2] = getLevelInfo()[(getLevelCount() - 1) * 4 + 2]
                    getLevelInfo()[level * 4 + 3] = getLevelInfo()[(getLevelCount() - 1) * 4 + 3]
                }

                // Final blur from the pre-step into the output framebuffer.
                frameBufferTexture.apply {
                    try {
                        startRecording(true, 0)

                        radialBlurProgram.apply {
                            setPadding(0f, 0f, 0f, 0f)
                            setImage(preStepVirtualMipMapTexture)
                            setOffset(-CENTER, CENTER)
                            draw()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        stopRecording()
                    }
                }
            }
        }
    }

    // prerendering
    fun generateMipMaps(
        requested: RenderRequest
    ): VirtualMipMapTexture {
        // Builds the source mip map for this request: the start dimension and lod are chosen from
        // the crop, each level is rendered from the source at 1/2^i scale with a padded border,
        // and frameBufferTexture is sized to match. The same request context is reused for every
        // level, with its region and scale overwritten each time, and it is recycled once all
        // levels are done.
        val requestContext = RequestContext.obtainFrom(requested)

        // The shorter crop side in request pixels. Dividing by the request scale keeps the border
        // proportional when rendering at a reduced size.
        val res = Math.min(
            cropRect.getWidth(),
            cropRect.getHeight()
        ) / requested.getScale()
        // Uses the same divisor as the blur intensity, e.g. a 1000 px short side at scale 1 gives
        // 50.
        val reddenDimension = res / SCALE_DIVISOR
        // The border width in texels for each normal level.
        var startDimension = DEFAULT_STEP
        // The number of halvings the border needs to cover reddenDimension. Example: log2(50 / 5)
        // ≈ 3.32, so lod becomes 4.
        var lod = ceil(log2(reddenDimension / startDimension)).toInt()

        // Reset to 1 before the ratios of this request are computed below.
        sourceVirtualMipMapTexture.setTextureRatioX(1f)
        sourceVirtualMipMapTexture.setTextureRatioY(1f)

        sourceVirtualMipMapTexture.apply {
            // `size` is the request width and `maxLevels` the request height; the region is the
            // area of the source to sample.
            val size = requested.getWidth()
            val maxLevels = requested.getHeight()
            val usedRect = requested.getRegion()

            // Preview renders skip the computed lod and use no border at all: with a start
            // dimension of 0, every overlay and padding becomes 0.
            if (requested.isPreviewMode()) lod = 1
            if (requested.isPreviewMode()) startDimension = 0
            setStartDimension(startDimension)
            setLod(lod)

            // Level count: ceil(log2(padded size / half the maximum texture size)) + 1, clamped to
            // between 1 and 8. In preview the padded size is just the larger request side.
            val levelsNeeded = 8.coerceAtMost(ceil(log2((((1 shl lod) * startDimension + Math.max(size, maxLevels)) / (BaseLayer.maxTextureSize() / 2.0)).coerceAtLeast(1.0))).toInt() + 1)
            setLevelCount(levelsNeeded)

            setWidth(size)
            setHeight(maxLevels)

            // When lod exceeds the level count, the last level gets the remaining border
            // multiplied up, as in the pre-step.
            val hasShrinkLodLevels = lod > getLevelCount()

            // Ratio of the used region to the request size. For example, a 1000 px wide region in
            // a 1000 px request gives 1, and the border padding is scaled by this ratio below.
            val uScale = usedRect.width() / size.toFloat()
            val vScale = usedRect.height() / maxLevels.toFloat()

            setTextureRatioX(uScale)
            setTextureRatioY(vScale)

            // Each level renders the source region, grown by its border, at 1/2^i of the full
            // resolution.
            for (i in 0 until getLevelCount()) {
                val scale = 1 shl i
                val isShrinkLodTexture = hasShrinkLodLevels && i == getLevelCount() - 1
                // Shrink level example with start dimension 5, lod 4, two levels: 5 * 2^(4 - 1) =
                // 40.
                val dimension = if (isShrinkLodTexture) startDimension * (1 shl lod - i) else startDimension
                val overlay = dimension * 2
                // Integer division of the request size, plus the border on both sides, never below
                // 1 px.
                val nextWidth = (size / scale + overlay).coerceAtLeast(1)
                val nextHeight = (maxLevels / scale + overlay).coerceAtLeast(1)

                // Four entries per level (width, height, dimension, overlay), using the layout
                // shared with the pre-step texture.
                getLevelInfo()[i * 4 + 0] = nextWidth
                getLevelInfo()[i * 4 + 1] = nextHeight
                getLevelInfo()[i * 4 + 2] = dimension
                getLevelInfo()[i * 4 + 3] = overlay

                (getTextures()[i] as GlTexture).also { tex ->
                    if (getLevelCount() == 1) {
                        // Same filter choice as the pre-step: a single level uses trilinear mipmap
                        // filtering, the shrink level nearest-mipmap, and the rest linear
                        // filtering.
                        tex.setFilter(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                    } else if (isShrinkLodTexture) {
                        tex.setFilter(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                    } else {
                        tex.setFilter(GLES20.GL_LINEAR)
                    }
                    (getTextures()[i] as GlTexture).changeSize(nextWidth, nextHeight)

                    try {
                        // stopRecording in finally ends the level's framebuffer even if the
                        // request or draw throws; the error is only printed.
                        tex.startRecording(true, 0)

                        val imageProvider = LodRect.obtain().apply {
                            setWidth(nextWidth)
                            setHeight(nextHeight)
                            setPaddingTop(dimension * scale)
                            setPaddingLeft(dimension * scale)
                            setPaddingRight(dimension * scale)
                            setPaddingBottom(dimension * scale)
                            setScale(scale)
                            setRelativeTop(dimension.toFloat() / nextHeight.toFloat())
                            setRelativeLeft(dimension.toFloat() / nextWidth.toFloat())
                            setRelativeRight(dimension.toFloat() / nextWidth.toFloat())
                            setRelativeBottom(dimension.toFloat() / nextHeight.toFloat())
                        }

                        // The LodRect's own rect is filled with the used region and then grown,
                        // and it later becomes the region that is requested.
                        val renderingRect = imageProvider.getRect()
                        renderingRect.copyFrom(usedRect)
                        // scale the padding by the texture ratio
                        renderingRect.expand(
                            imageProvider.getPaddingLeft() * textureRatioX,
                            imageProvider.getPaddingTop() * textureRatioY,
                            imageProvider.getPaddingRight() * textureRatioX,
                            imageProvider.getPaddingBottom() * textureRatioY,
                        )

                        // Asks the preceding operation for the grown region at this level's scale
                        // factor and draws the result with the texture's shape and program into
                        // the level being recorded.
                        val mipMapLayerListHolder = requestSourceAsTexture(
                            requestContext
                                .setRegion(imageProvider.getRect())
                                .setScale(imageProvider.getScaleFactor())
                        )
                        // The shape is enabled with the program before drawing and disabled
                        // afterwards.
                        val shape = getShape()
                        val program = getProgram()
                        shape.enable(program)
                        program.setTexture(mipMapLayerListHolder)
                        shape.draw()
                        shape.disable()

                        imageProvider.recycle()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        tex.stopRecording()
                    }
                }
            }

            // Copies the last level into any unused levelInfo slots, up to 8.
            for (level in getLevelCount() until 8) {
                getLevelInfo()[level * 4 + 0] = getLevelInfo()[(getLevelCount() - 1) * 4 + 0]
                getLevelInfo()[level * 4 + 1] = getLevelInfo()[(getLevelCount() - 1) * 4 + 1]
                getLevelInfo()[level * 4 + 2] = getLevelInfo()[(getLevelCount() - 1) * 4 + 2]
                getLevelInfo()[level * 4 + 3] = getLevelInfo()[(getLevelCount() - 1) * 4 + 3]
            }
        }
        // Recycled only after all levels have been requested, because every level reuses this
        // context.
        requestContext.recycle()

        // The output framebuffer is sized here to the source width and height; every apply
        // method's final pass draws into it at this size.
        frameBufferTexture.changeSize(
            sourceVirtualMipMapTexture.getWidth(),
            sourceVirtualMipMapTexture.getHeight()
         )

        // doOperation ignores this return value and keeps using the field directly.
        return sourceVirtualMipMapTexture
    }


    companion object {
        /**
         * Divisor for the shorter crop side, used both for the blur radius and for the mip map
         * border size.
         */
        const val SCALE_DIVISOR = 20
        /**
         * Border width in texels that each normal mip level gets outside preview mode.
         */
        const val DEFAULT_STEP = 5

        /**
         * Offset used as (-CENTER, CENTER) in every final blur pass.
         */
        const val CENTER = 0.5f
    }
}
