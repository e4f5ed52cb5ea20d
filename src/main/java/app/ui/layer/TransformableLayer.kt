/*
 * Holds the geometry, selection and paint state of one drawable layer and draws it onto a canvas.
 * A layer-space position is mapped to screen space by an optional transform and cached until
 * invalidate marks it dirty. Sizes and angles are mapped the same way, and values coming from the
 * screen go through the inverse transform. The draw matrix is rebuilt on each call from the screen
 * position, screen pivot and rotation, and draw applies it around the subclass's onDraw. Several
 * getters return shared arrays and matrices that the next call overwrites.
 */
package app.ui.layer

import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import androidx.annotation.MainThread
import app.geometry.TransformMatrix
import android.graphics.Color as ColorMath
import app.layout.SpriteVector as TransformedVector
import app.sdkcore.SdkContext
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import kotlin.math.abs

@MainThread
abstract class TransformableLayer() {

    private var highlighted: Boolean = false
    /**
     * Highlight color set by select; it is compared against originalColor to decide whether
     * drawing inverts colors.
     */
    private var targetColor: Int = 0

    private var baseWidth: Float = 0f
    private var baseHeight: Float = 0f
    /**
     * widthScale and heightScale act as lower bounds on widthFactor and heightFactor in rawWidth
     * and rawHeight.
     */
    private var widthScale: Float = 0f
    private var heightScale: Float = 0f
    private var widthFactor: Float = 0f
    private var heightFactor: Float = 0f

    private var transform: TransformMatrix? = null
    /**
     * Kept in step with transform by setTransform; it maps screen values back into layer space.
     */
    private var inverseTransform: TransformMatrix? = null

    private var rotation: Float = 0f

    val density: Float = SdkContext.getResources().displayMetrics.density

    val paint: Paint = Paint().apply {
        this.isAntiAlias = true
        this.isFilterBitmap = true
    }

    /**
     * Captured from the paint when the layer is built; a value of zero turns off the color-match
     * test.
     */
    open val originalColor: Int = paint.color

    private var visible: Boolean = true

    val pivotFactor: FloatArray = floatArrayOf(0f, 0f)

    private val scaledPivotBuffer: FloatArray = floatArrayOf(0f, 0f)
    private val pivot: FloatArray = floatArrayOf(0f, 0f)
    /**
     * These matrices are reused and returned directly, so a returned matrix changes the next time
     * it is built.
     */
    private var drawMatrix: TransformMatrix = TransformMatrix.obtainPermanent()
    private var inverseDrawMatrix: TransformMatrix = TransformMatrix.obtainPermanent()

    private var matrixCache: TransformMatrix = TransformMatrix.obtainPermanent()
    private var inverseCache: TransformMatrix = TransformMatrix.obtainPermanent()

    private val position: FloatArray = floatArrayOf(0f, 0f)

    /**
     * Starts true so the first getScreenPosition call computes the screen coordinates.
     */
    private var dirty: Boolean = true

    private val screenBuffer = floatArrayOf(0f, 0f)

    abstract fun onDraw(canvas: Canvas)

    open fun select(color: Int) {
        setSelected(true)
        setTargetColor(color)
    }

    // True when the highlight color is too close in luminance to the paint's own color.
    open fun isColorMatch(): Boolean {
        // Example: a white layer highlighted in white has a luminance difference of 0, below 0.3,
        // so draw applies INVERT_FILTER.
        return highlighted && originalColor != 0 && abs(ColorMath.luminance(originalColor) - ColorMath.luminance(targetColor)) < 0.3
    }

    open val boundingRect: MultiRect get() {
        // The rect spans the scaled size and is moved and rotated by the position matrix.
        return MultiRect.obtainRect(0f, 0f, getScaledWidth(), getScaledHeight()).also {
            createPositionMatrix().mapRect(it)
        }
    }

    fun obtainVector(): TransformedVector {
        // The pooled vector is set up with the current draw matrix; callers hand it back with
        // recycle, as hitTest does.
        return TransformedVector.POOL.obtain().apply { updateTransformation(getDrawMatrix(), 1, 1) }
    }

    fun draw(canvas: Canvas) {
        if (!isVisible()) {
            return
        } else {
            canvas.save()
            // The save and restore pair keep this layer's matrix out of later drawing on the same
            // canvas.
            canvas.concat(getDrawMatrix())
             // The filter is set or cleared on each draw, so an inversion from an earlier frame
             // does not remain.
             paint.colorFilter = if (isColorMatch()) INVERT_FILTER else null
           onDraw(canvas)
            canvas.restore()
        }
    }

    fun getWidthScale(): Float = widthScale

    open fun deselect() {
        setSelected(false)
    }

    open fun setScale(width: Float, height: Float) {
        setWidthFactor(width)
        setHeightFactor(height)
    }

    open fun setWidthFactor(width: Float) {
        widthFactor = width
    }

    open fun setHeightFactor(height: Float) {
        heightFactor = height
    }

    open fun setTransform(matrix: TransformMatrix?) {
        // The previous inverse is recycled before being replaced, and invalidate then forces the
        // screen position to be recomputed through the new transform.
        transform = matrix
        inverseTransform?.recycle()
        inverseTransform = matrix?.getInverse()
        invalidate()
    }

    open fun setRotation(degrees: Float) {
        rotation = degrees
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    open fun getPosition(): FloatArray {
        return position
    }


    open fun setPosition(x: Float, y: Float) {
        // Both setters invalidate, so the screen position is recomputed on the next read.
        positionX = x
        positionY = y
    }

    open fun setPositionFromArray(position: FloatArray) {
        setPosition(position[0], position[1])
    }

    open fun getScaledWidth(): Float {
        // Example: widthFactor 10 and widthScale 20 give a raw width of 20; with no transform it
        // stays 20, and a baseWidth of 30 lifts the result to 30.
        return mapRadius2(rawWidth).coerceAtLeast(baseWidth)
    }

    open fun getScaledHeight(): Float {
        return mapRadius2(rawHeight).coerceAtLeast(baseHeight)
    }

    open val rawWidth: Float get() {
        return widthFactor.coerceAtLeast(widthScale)
    }

    open val rawHeight: Float get() {
        return heightFactor.coerceAtLeast(heightScale)
    }

    fun getPivot(): FloatArray {
        // With a 100 by 40 scaled size and pivot factors of 0.5 the pivot is (50, 20). The same
        // array is returned on each call.
        pivot[0] = getScaledWidth() * pivotFactor[0]
        pivot[1] = getScaledHeight() * pivotFactor[1]
        return pivot
    }

    val scaledPivot: FloatArray get() {
        // Uses the unmapped raw size, matching the layer-space position used by
        // createPositionMatrix.
        scaledPivotBuffer[0] = rawWidth * pivotFactor[0]
        scaledPivotBuffer[1] = rawHeight * pivotFactor[1]
        return scaledPivotBuffer
    }

    open fun setHeightFromScreen(mappedHeight: Float) {
        // Screen sizes and angles pass through the inverse transform before being stored as layer
        // values.
        setHeightFactor(unmapRadius(mappedHeight))
    }

    open fun setWidthFromScreen(mappedWidth: Float) {
        setWidthFactor(unmapRadius(mappedWidth))
    }

    open fun setRotationFromScreen(angle: Float) {
        setRotation(unmapAngle(angle))
    }

    fun setTargetColor(color: Int) {
        targetColor = color
    }

    fun getTargetColor(): Int {
        return targetColor
    }

    open fun setSelected(highlighted: Boolean) {
        this.highlighted = highlighted
    }

    fun isVisible(): Boolean {
        return visible
    }

    fun getDrawMatrix(): TransformMatrix {
        drawMatrix.reset()
        // Translating by screen position minus pivot puts the pivot on the screen position, which
        // the rotation then uses as its center.
        drawMatrix.postTranslate(
            getScreenX() - getPivot()[0],
            getScreenY() - getPivot()[1]
        )
        drawMatrix.postRotate(getRotation(), getScreenX(), getScreenY())
        return drawMatrix
    }

    open fun getTransform(): TransformMatrix? {
        return transform
    }

    fun getInverseTransform(): TransformMatrix? {
        return inverseTransform
    }

    fun setInverseTransform(inverseTransform: TransformMatrix?) {
        this.inverseTransform = inverseTransform
    }

    fun setBaseWidth(baseWidth: Float) {
        this.baseWidth = baseWidth
    }

    fun getBaseWidth(): Float {
        return baseWidth
    }

    fun setWidthScale(widthScale: Float) {
        this.widthScale = widthScale
    }

    fun setHeightScale(heightScale: Float) {
        this.heightScale = heightScale
    }

    fun getHeightScale(): Float {
        return heightScale
    }

    fun setBaseHeight(baseHeight: Float) {
        this.baseHeight = baseHeight
    }

    fun getBaseHeight(): Float {
        return baseHeight
    }

    open fun getScreenBuffer(): FloatArray {
        return screenBuffer
    }

    fun invalidate(): Unit {
        dirty = true
        onInvalidated()
    }

    open fun onInvalidated() {
    }

    open val rawRotation: Float get() {
        return rotation
    }

    open fun setScreenPosition(x: Float, y: Float) {
        // Writing through getScreenPosition first refreshes the buffer if dirty, then overwrites
        // it with the new point.
        getScreenPosition()[0] = x
        getScreenPosition()[1] = y
        val inverse = inverseTransform
        // With an inverse transform the point is mapped back into the position array and the cache
        // is marked clean, since both now agree; without one only the screen buffer changes.
        if (inverse != null) {
            getPosition()[0] = getScreenPosition()[0]
            getPosition()[1] = getScreenPosition()[1]
            inverse.mapPoints(getPosition())
            dirty = false
        }
    }

    fun setScreenPositionFromArray(position: FloatArray) {
        setScreenPosition(position[0], position[1])
    }

    // Screen coordinates are cached and only recomputed from the position after an invalidation.
    open fun getScreenPosition(): FloatArray {
        val screenCoords: FloatArray = getScreenBuffer()
        if (dirty) {
            dirty = false
            screenCoords[0] = getPosition()[0]
            screenCoords[1] = getPosition()[1]

            // Without a transform the screen coordinates equal the position.
            getTransform()?.mapPoints(screenCoords)
        }
        return screenCoords
    }

    open fun getRotation(): Float {
        return mapAngle(rawRotation)
    }

    fun mapAngle(angle: Float): Float {
        // Angles go through the transform's mirrorAngle when one is set and are returned unchanged
        // otherwise; unmapAngle does the same with the inverse.
        val matrix = getTransform()
        return if (matrix != null) matrix.mirrorAngle(angle) else angle
    }

    fun mapRadius2(radius: Float): Float {
        val matrix = getTransform()
        return if (matrix != null) matrix.mapRadius(radius) else radius
    }

    fun unmapRadius(radius: Float): Float {
        val inverse = inverseTransform
        return if (inverse != null) inverse.mapRadius(radius) else radius
    }

    fun unmapAngle(angle: Float): Float {
        val inverse = inverseTransform
        return if (inverse != null) inverse.mirrorAngle(angle) else angle
    }

    open fun getScreenX(): Float {
        return getScreenPosition()[0]
    }

    open fun getScreenY(): Float {
        return getScreenPosition()[1]
    }

    fun createPositionMatrix(): TransformMatrix {
        val matrix = matrixCache
        matrix.reset()
        // Built like getDrawMatrix but in layer space, from the position, raw pivot and raw
        // rotation, and written into matrixCache.
        matrix.postTranslate(
            getPosition()[0] - scaledPivot[0],
            getPosition()[1] - scaledPivot[1]
        )
        matrix.postRotate(rawRotation, getPosition()[0], getPosition()[1])
        return matrix
    }

    open var positionX: Float
        get() = getPosition()[0]
        set(x) {
            getPosition()[0] = x
            invalidate()
        }

    open var positionY: Float
        get() = getPosition()[1]
        set(y) {
            getPosition()[1] = y
            invalidate()
        }

    val inverseMatrix: TransformMatrix get() {
        val matrix = inverseCache
        // The inverse is written into inverseCache, so it is overwritten the next time this
        // property is read.
        createPositionMatrix().invert(matrix)
        return matrix
    }

    fun getInverseDrawMatrix(): TransformMatrix {
        val matrix = inverseDrawMatrix
        getDrawMatrix().invert(matrix)
        return matrix
    }

    companion object Companion {

        @JvmField
        val INVERT_FILTER = ColorMatrixColorFilter(
            ColorMatrix(
                floatArrayOf(
                    -1f, 0f, 0f, 0f, 255f,
                    0f, -1f, 0f, 0f, 255f,
                    0f, 0f, -1f, 0f, 255f,
                    0f, 0f, 0f, 1f, 0f
                )
            )
        )
    }
}
