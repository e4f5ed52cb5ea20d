/*
 * renderText draws the text into a bitmap and marks the texture dirty. On the worker thread,
 * onDrawLayer uploads that bitmap once and draws it as a rect placed by obtainSpriteMatrix;
 * glSetup must have run before it. Position, size and rotation come from the settings through
 * pooled SpriteVector, TransformMatrix and MultiRect objects, which each method recycles when
 * done. Gestures change the settings from a pose saved at the gesture's start.
 */
package app.overlay

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import app.geometry.TransformMatrix
import app.layout.SpriteVector
import app.layout.TouchGesture
import app.state2.StateChangeListener
import app.ui.layer.CornerGroup
import events.SourceAnnotation
import gl.quad.GlRect
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import programs.GlProgramShapeDraw
import render.surface.GlImageTexture
import request.RenderRequest
import kotlin.math.ceil
import kotlin.math.max

/**
 * The layer of a text sticker ([TextLayerSettings]): draws the text of its config into a texture,
 * shows it as a sprite on the image, moves, scales and turns it with the canvas gestures, and
 * mirrors it with the image.
 *
 * The text size of the settings is the height of a text line as a share of the image's shorter
 * side; the sprite keeps the aspect of the drawn text.
 */
open class FlipListener(stateHandler: StateHandler, val settings: TextLayerSettings) :
    SpriteLayer(stateHandler, settings), StateChangeListener {

    private val transformSettings: TransformSettings by lazy { this.stateHandler.getStateModel(TransformSettings::class.java) }

    private val imageRect = Rect()
    /**
     * Used only by renderText, which is synchronized, so two calls never set up the paint at once.
     */
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    @Volatile
    private var textBitmap: Bitmap? = null

    /**
     * Tells onDrawLayer to upload the current bitmap. renderText sets it, and so does glSetup, so
     * that a new texture also gets the bitmap.
     */
    @Volatile
    private var textureDirty = true

    private lateinit var shape: GlRect
    private lateinit var program: GlProgramShapeDraw
    private lateinit var texture: GlImageTexture

    /** The sprite's destination (screen) pose when the current gesture started. */
    private val gestureStart = SpriteVector()
    /**
     * The clampedTextSize when the gesture started; the pinch scale multiplies this, not the
     * current size.
     */
    private var gestureStartTextSize = 0.0
    private val frame = CornerGroup()

    init {
        willDrawUi = true
        renderText()
    }

    /** Draws the text of the config into a new bitmap, one line [FONT_SIZE] px high. */
    @Synchronized
    fun renderText() {
        val config = settings.stickerConfig
        textPaint.textSize = FONT_SIZE
        textPaint.typeface = config.typeface
        textPaint.color = config.color
        // An empty text is drawn as one space, so the layout still has a line and the bitmap a
        // height.
        val text = config.text.ifEmpty { " " }
        // With a width set, the bitmap is that many line heights wide: widthValue 0.5 and text
        // size 0.05 give 10 lines, 1280 px. Otherwise it is the widest line, measured between line
        // breaks.
        val width = if (settings.widthValue > 0) {
            (settings.widthValue / settings.clampedTextSize * FONT_SIZE).toInt()
        } else {
            text.split('\n').maxOf { ceil(textPaint.measureText(it).toDouble()).toInt() }
        }.coerceAtLeast(1)
        val alignment = when (config.align) {
            Paint.Align.CENTER -> Layout.Alignment.ALIGN_CENTER
            Paint.Align.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
            else -> Layout.Alignment.ALIGN_NORMAL
        }
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, textPaint, width).setAlignment(alignment).build()
        // Both sizes are at least 1, as createBitmap rejects zero.
        val bitmap = Bitmap.createBitmap(width, layout.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(config.backgroundColor)
        layout.draw(canvas)
        textBitmap = bitmap
        textureDirty = true
        render()
    }

    /** The relative size of the sprite's longer side (a share of the image's shorter side). */
    private fun relativeSpriteSize(): Double {
        val bitmap = textBitmap ?: return settings.clampedTextSize
        // Scales the text size by the bitmap's longer side counted in line heights: size 0.05 and
        // a 1280 by 256 bitmap give 0.5.
        return settings.clampedTextSize * max(bitmap.width, bitmap.height) / FONT_SIZE
    }

    fun obtainSpriteVector(transformation: TransformMatrix?): SpriteVector {
        val vector = SpriteVector.obtain()
        vector.updateTransformation(transformation, imageRect.width(), imageRect.height())
        vector.setRelativeSource(settings.normalizedX, settings.normalizedY, relativeSpriteSize(), settings.rotation)
        return vector
    }

    /** The sprite's rect, centred on the origin, in the units of [transformation]'s destination. */
    fun obtainSpriteDestinationRect(transformation: TransformMatrix?): MultiRect {
        val vector = obtainSpriteVector(transformation)
        val bitmap = textBitmap
        // Sized from the bitmap's aspect and the vector's destination radius; with no bitmap, a 1
        // by 1 aspect is used.
        val rect = MultiRect.obtainFitted(
            (bitmap?.width ?: 1).toDouble(), (bitmap?.height ?: 1).toDouble(),
            vector.destinationRadiusRaw.toDouble(), vector.destinationRadiusRaw.toDouble()
        )
        // Moves the rect's centre to the origin, the point the sprite matrix places at the sprite
        // position.
        rect.offset(-rect.centerX(), -rect.centerY())
        vector.recycle()
        return rect
    }

    /** Places the sprite: to its position, mirrored and turned there, in image coordinates. */
    fun obtainSpriteMatrix(): TransformMatrix {
        val vector = obtainSpriteVector(null)
        val matrix = TransformMatrix.obtain()
        matrix.postTranslate(vector.sourceX, vector.sourceY)
        // Mirroring about the sprite position before rotating flips the sprite in its own frame;
        // the rotation then turns the flipped text.
        if (settings.isHorizontalMirrored()) matrix.postScale(-1f, 1f, vector.sourceX, vector.sourceY)
        matrix.postRotate(vector.sourceRotationRaw, vector.sourceX, vector.sourceY)
        vector.recycle()
        return matrix
    }

    override fun glSetup(): Boolean {
        shape = GlRect(false)
        program = GlProgramShapeDraw()
        texture = GlImageTexture.LINEAR()
        // A new texture needs the bitmap again, even if it was uploaded to an earlier one.
        textureDirty = true
        return true
    }

    @WorkerThread
    override fun onDrawLayer(requested: RenderRequest) {
        // With no bitmap yet, the frame is flagged as incomplete and nothing is drawn.
        val bitmap = textBitmap ?: return flagAsIncomplete()
        if (textureDirty) {
            // Cleared before the upload, so a renderText during the upload sets the flag again and
            // its bitmap is uploaded next time.
            textureDirty = false
            texture.setBitmap(bitmap)
        }
        val matrix = obtainSpriteMatrix()
        matrix.postConcat(requested.transformation)
        // Untransformed, so the request's transformation reaches the shape once, through the
        // matrix.
        val rect = obtainSpriteDestinationRect(null)
        shape.setShape(rect, matrix, requested.region)
        shape.enable(program)
        program.setTexture(texture)
        shape.draw()
        shape.disable()
        rect.recycle()
        matrix.recycle()
    }

    override fun setImageRect(rect: Rect) {
        // The image rect is the size base of every sprite vector built here.
        imageRect.set(rect)
        render()
    }

    override fun doRespondOnClick(event: TouchGesture): Boolean {
        val point = event.getMappedPointer(0)
        val inverse = obtainSpriteMatrix().let { matrix -> matrix.inverse.also { matrix.recycle() } }
        // The point now lies in the sprite's own frame, where the rect is centred on the origin,
        // so one contains test covers rotation and mirroring.
        inverse.mapPoints(point)
        inverse.recycle()
        val rect = obtainSpriteDestinationRect(null)
        val hit = rect.contains(point[0], point[1])
        rect.recycle()
        return hit
    }

    @MainThread
    override fun onMotionEvent(event: TouchGesture) {
        if (!isMovable) return
        val transformation = imageToScreenUITransformation
        // A dirty event starts a gesture: the current pose, including its screen coordinates, and
        // the text size are saved.
        if (event.isDirty) {
            gestureStart.updateTransformation(transformation, imageRect.width(), imageRect.height())
            gestureStart.setRelativeSource(settings.normalizedX, settings.normalizedY, relativeSpriteSize(), settings.rotation)
            gestureStartTextSize = settings.clampedTextSize
        } else {
            val diff = event.parent.obtainDiff()
            val moved = obtainSpriteVector(transformation)
            // Each move applies the whole difference since the start to the saved pose, so moves
            // do not build on each other.
            moved.setDestination(
                gestureStart.destinationX + diff.xDiff,
                gestureStart.destinationY + diff.yDiff,
                rotation = gestureStart.destinationRotationRaw + diff.angleDiff
            )
            // Text size 0.05 at the start and a pinch scale of 1.5 give 0.075.
            settings.updateTransform(moved.sourceRatioX, moved.sourceRatioY, moved.sourceRotationRaw, gestureStartTextSize * diff.scale)
            moved.recycle()
            diff.recycle()
        }
        render()
    }

    @MainThread
    override fun onDrawUI(canvas: Canvas) {
        if (!settings.isTopLayer) return
        val vector = obtainSpriteVector(imageToScreenUITransformation)
        val rect = obtainSpriteDestinationRect(imageToScreenUITransformation)
        frame.setTransform(null)
        frame.setPosition(vector.destinationX, vector.destinationY)
        frame.setRotation(vector.destinationRotationRaw)
        // The frame's centre, angle and size follow the sprite in screen units.
        frame.setScale(rect.width(), rect.height())
        frame.draw(canvas)
        rect.recycle()
        vector.recycle()
    }

    /** Keeps the text readable when the image is mirrored: the sprite is mirrored with it. */
    @SourceAnnotation("TransformSettings.HORIZONTAL_FLIP")
    fun onHorizontalFlipChanged(transformSettings: TransformSettings) {
        // Flips only on a mismatch, so a repeated event does not flip the sprite back.
        if (transformSettings.isHorizontalFlipped != settings.isHorizontalMirrored()) settings.flipHorizontal()
    }

    @SourceAnnotation("EditorShowState.TRANSFORMATION")
    @MainThread
    override fun onWorldTransformationChanged(showState: EditorShowState) {
        super.onWorldTransformationChanged(showState)
    }

    override fun onStateChangeEvent(event: String) {
        // Config, revert and bounding-box events change the text, its look or its width, so the
        // bitmap is drawn again; other events only call render.
        when (event) {
            "TextLayerSettings.CONFIG", "TextLayerSettings.STATE_REVERTED", "TextLayerSettings.BOUNDING_BOX" -> renderText()
            else -> render()
        }
    }

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        // Paired with removeCallback on detach, so settings events arrive only while the layer is
        // attached.
        settings.addCallback(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        settings.removeCallback(this)
    }

    override fun onActivated() {
        super.onActivated()
        render()
    }

    override fun onDeactivated() {
        super.onDeactivated()
        render()
    }

    companion object {
        /** Pixel height of a text line in the texture. */
        const val FONT_SIZE = 128f
    }
}
