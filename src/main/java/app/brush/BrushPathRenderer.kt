/*
 * Turns a paint chunk's recorded points into a smooth path and stamps a brush along it, either
 * onto an Android Canvas or as a batch of points for GL drawing. setChunk binds the chunk, its
 * RelativeContext and a BrushStamp. Every method that measures or stamps the path first calls
 * updatePath, which appends only the points added since its last call and refreshes pathMeasure.
 * Stamping walks the path at the brush spacing and returns the offset it reached, so a caller can
 * pass that offset back to continue where the last pass stopped. GL drawing needs initGl first;
 * without it prepareGlDraw throws and fillPoints draws nothing.
 */
package app.brush

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import androidx.annotation.CheckResult
import androidx.annotation.Keep
import app.effect.shader.ChunkDrawProgram
import app.layout.PointCollector
import app.layout.RelativeContext
import gl.quad.GlDrawCall
import gl.quad.GlPathRenderer
import ly.img.android.pesdk.backend.brush.models.PaintChunk
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import render.surface.BaseLayer
import kotlin.math.ceil

internal class BrushPathRenderer() {
    /**
     * Output buffer for pathMeasure positions; getPosition returns this same array, so each call
     * overwrites the previous result.
     */
    private var currentPoint: FloatArray = floatArrayOf(0f, 0f)
    private val posTanBuffer: FloatArray = floatArrayOf(0f, 0f)

    private val path = Path()
    private val pathMeasure = PathMeasure()
    /**
     * Index of the next chunk point that updatePath still has to append; 0 means the path is empty
     * and the next point starts it with moveTo.
     */
    private var pointIndex = 0

    private var context: RelativeContext? = null
    private var chunk: PaintChunk? = null
    private var stamp: BrushStamp? = null

    private val strokeBuffer = PointCollector()
    /**
     * Scratch arrays for the up to four neighbouring points of one curve segment, one array per
     * role, so reading one point does not overwrite another.
     */
    private val pointAlloc0 = floatArrayOf(0f, 0f)
    private val pointAlloc1 = floatArrayOf(0f, 0f)
    private val pointAlloc2 = floatArrayOf(0f, 0f)
    private val pointAlloc3 = floatArrayOf(0f, 0f)

    private var glBatch: GlPathRenderer? = null
    private var glShader: ChunkDrawProgram? = null

    constructor(chunk: PaintChunk, context: RelativeContext) : this() {
        setChunk(chunk, context)
    }

    fun setChunk(chunk: PaintChunk, context: RelativeContext) {
        // The chunk is compared by identity and the context by equality; when neither has changed,
        // the built path is kept and later updatePath calls only extend it with newly added
        // points.
        if (chunk !== this.chunk || this.context != context) {
            this.context = context
            this.chunk = chunk
            this.path.reset()
            val brush = chunk.brush
            // A new stamp is built for each new chunk or context because its size, alpha and
            // bitmap depend on both.
            this.stamp = BrushStamp(brush, context)
            this.pointIndex = 0
        }
    }

    fun initGl() {
        glBatch = GlPathRenderer()
        glShader = ChunkDrawProgram()
    }

    /**
     * Synchronized with drawPath and fillPoints because all three change path, pathMeasure and
     * pointIndex.
     */
    @Synchronized
    private fun updatePath() {
        val context = context ?: throw RuntimeException("call setChunk(...) before use")
        val chunk = chunk ?: throw RuntimeException("call setChunk(...) before use")
        var i = pointIndex
        // len is the last valid point index; with one point the loop below does not run and the
        // path holds only the moveTo.
        val len = chunk.points.size() - 1

        // Just add the first point
        if (i == 0) {
            val firstPoint = context.toAbsolute(chunk.points.getPoint(i, pointAlloc0))
            path.moveTo(firstPoint[0], firstPoint[1])
            pointIndex = 1
            i++
        }

        // Calculate control points using catmull-rom algorithm
        while (i <= len) {
            // This segment runs from point i-1 (cp1) to point i (cp2), with i-2 (cp0) and i+1
            // (cp3) as neighbours; at i = 1 cp0 falls back to cp1, and at the last point cp3 is
            // null.
            val cp2 = context.toAbsolute(chunk.points.getPoint(i, pointAlloc2))
            val cp1 = context.toAbsolute(chunk.points.getPoint(i - 1, pointAlloc1))
            val cp3 = if (i < len) context.toAbsolute(chunk.points.getPoint(i + 1, pointAlloc3)) else null
            val cp0 = if (i >= 2) {
                context.toAbsolute(
                    chunk.points.getPoint(
                        i - 2,
                        pointAlloc0,
                    ),
                )
            } else {
                cp1
            }

            // inflection or last point
            val cp1x: Float
            val cp1y: Float
            val cp2x: Float
            val cp2y: Float
            // The first control point is cp1 + (cp2 - cp0)/3 and the second is cp2 - (cp3 -
            // cp1)/3, with cp2 standing in for cp3 at the last point.
            if (cp3 == null) {
                cp1x = (cp2[0] - cp1[0]) / 3f
                cp1y = (cp2[1] - cp1[1]) / 3f
                cp2x = (cp2[0] - cp0[0]) / 3f
                cp2y = (cp2[1] - cp0[1]) / 3f
            } else {
                cp1x = (cp3[0] - cp1[0]) / 3f
                cp1y = (cp3[1] - cp1[1]) / 3f
                cp2x = (cp2[0] - cp0[0]) / 3f
                cp2y = (cp2[1] - cp0[1]) / 3f
            }

            // Example: the points (0,0) and (3,0) give controls (1,0) and (2,0), a straight line.
            // A segment appended without cp3 is not recomputed when a later point arrives.
            path.cubicTo(cp1[0] + cp2x, cp1[1] + cp2y, cp2[0] - cp1x, cp2[1] - cp1y, cp2[0], cp2[1])
            i++
            pointIndex = i
        }

        // Refreshes the measure so that getLength and getPosition see the appended segments; both
        // read stale data unless updatePath has run.
        pathMeasure.setPath(path, false)
    }

    private fun getPosition(distance: Float): FloatArray {
        // Writes the point at this distance along the path into currentPoint; the tangent goes
        // into posTanBuffer and is not used.
        pathMeasure.getPosTan(distance, currentPoint, posTanBuffer)
        return currentPoint
    }

    private fun getLength(): Float {
        return pathMeasure.length
    }

    @Keep
    fun createPaint(): Paint {
        val chunk = chunk
        val brush = chunk?.brush
        // brush.kind is read as an ARGB color int; white is used when no chunk is set.
        val color = if (chunk != null && brush != null) brush.kind else Color.WHITE
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The matrix drops the source RGB and outputs the brush RGB while keeping the source
        // alpha, so white stamps in the layer come out in the brush color. The paint alpha then
        // applies the color's alpha once to the whole layer.
        paint.colorFilter = ColorMatrixColorFilter(
            floatArrayOf(
                0f, 0f, 0f, 0f, Color.red(color).toFloat(),
                0f, 0f, 0f, 0f, Color.green(color).toFloat(),
                0f, 0f, 0f, 0f, Color.blue(color).toFloat(),
                0f, 0f, 0f, 1f, 0f
            )
        )
        paint.alpha = Color.alpha(color)
        return paint
    }

    fun getBounds(): MultiRect {
        // The rect comes from a pool; draw recycles it, and any other caller owns the returned
        // rect.
        val rect = MultiRect.obtain()
        updatePath()
        path.computeBounds(rect, false)
        // Path bounds cover only the stamp centres, so the stamp pads them by its own extent.
        stamp?.expandBounds(rect)
        return rect
    }

    fun draw(canvas: Canvas) {
        val rect = getBounds()
        // Stamps are drawn into an offscreen layer bounded by getBounds, and restore composites
        // that layer through the tinting paint from createPaint.
        canvas.saveLayer(rect, createPaint(), Canvas.ALL_SAVE_FLAG)
        rect.recycle()
        drawPath(canvas, 0f)
        canvas.restore()
    }

    companion object {
        const val SEGMENT_POINTS = 3
    }

    @Synchronized
    fun drawPath(canvas: Canvas, startOffset: Float): Float {
        updatePath()
        val length = getLength()
        val context = context ?: throw RuntimeException("call setChunk(...) before use")
        val stamp = stamp ?: throw RuntimeException("call setChunk(...) before use")
        val chunk = chunk ?: throw RuntimeException("call setChunk(...) before use")
        // The relative brush spacing is floored at context.toRelativeSize(1.0) and then converted
        // to absolute units; fillPoints and getSegmentCount use the same formula, so their step
        // sizes agree.
        val spacing = context.toAbsoluteSize(chunk.brush.spacing.toDouble().coerceAtLeast(context.toRelativeSize(1.0)))

        var offset = startOffset
        // Stamps at startOffset, startOffset + spacing and so on while below the path length; the
        // returned offset is the first distance not stamped, so passing it back resumes with even
        // spacing after more points arrive.
        while (offset < length) {
            currentPoint = getPosition(offset)
            stamp.draw(
                canvas,
                context.toRelativeX(currentPoint[0]),
                context.toRelativeY(currentPoint[1])
            )
            offset += spacing.toFloat()
        }

        // Detaches the path from the measure; the next updatePath sets it again.
        pathMeasure.setPath(null, false)
        return offset
    }

    /**
     * pointCount[0] is an in/out budget of points to emit; on return it holds the unused budget,
     * or -1 when path length remained beyond what the budget allowed.
     */
    @Synchronized
    fun fillPoints(matrix: Matrix, startOffset: Float, pointCount: IntArray): Float {
        updatePath()
        val context = context ?: throw RuntimeException("call setChunk(...) before use")
        val stamp = stamp ?: throw RuntimeException("call setChunk(...) before use")
        val chunk = chunk ?: throw RuntimeException("call setChunk(...) before use")
        var offset = startOffset
        stamp.setupForGlIfNeeded()

        val length = getLength()
        val spacing = context.toAbsoluteSize(chunk.brush.spacing.toDouble().coerceAtLeast(context.toRelativeSize(1.0)))

        strokeBuffer.clear()

        // For a finished stroke shorter than one spacing, the loop would place at most one point.
        // Instead, the first raw chunk point (the same space updatePath passes to toAbsolute) is
        // emitted ten times, and the offset moves one spacing on.
        if (chunk.isFinished && length < spacing && offset < spacing && chunk.points.size() > 0) {
            currentPoint = chunk.points.getPoint(0)
            val times = 10
            for (i in 0 until times) {
                strokeBuffer.add(currentPoint)
            }
            offset += spacing.toFloat()
        } else {
            // The decrement also runs when the budget is already 0, leaving -1; when the loop ends
            // on length, it is skipped. Example: a budget of 3 with 5 points left ends at -1, and
            // a budget of 3 with 2 points left ends at 1.
            while (offset < length && pointCount[0]-- > 0) {
                currentPoint = getPosition(offset)
                strokeBuffer.add(context.toRelative(currentPoint))
                offset += spacing.toFloat()
            }
        }

        if (offset < length) {
            pointCount[0] = -1
        }

        // Points are transformed by matrix before upload; if initGl never ran, glBatch is null and
        // nothing is drawn, though the offset still advances.
        strokeBuffer.mapPoints(matrix)
        if (strokeBuffer.size() > 0) {
            glBatch?.apply {
                setPoints(strokeBuffer)
                // The stamp's program supplies the attributes, which relies on the
                // setupForGlIfNeeded call made above.
                enableAttributes(stamp.prepareGlDraw())
                draw()
                disableAttributes()
            }
        }

        pathMeasure.setPath(null, false)
        return offset
    }

    fun getSegmentCount(): Int {
        val context = context ?: throw RuntimeException("call setChunk(...) before use")
        val chunk = chunk ?: throw RuntimeException("call setChunk(...) before use")

        updatePath()
        val length = getLength()
        // Number of spacing steps needed to cover the current path, rounded up: a length of 25
        // with a spacing of 10 gives 3.
        return ceil(length / context.toAbsoluteSize(chunk.brush.spacing.toDouble().coerceAtLeast(context.toRelativeSize(1.0)))).toInt()
    }

    @CheckResult
    fun prepareGlDraw(chunkTexture: BaseLayer): GlDrawCall {
        val program = glShader
            ?: throw RuntimeException("call setupForGl()")
        program.useProgram()
        program.setChunkTexture(chunkTexture)

        val chunk
            = chunk
            ?: throw RuntimeException("call setChunk(...) before use")

        val brush = chunk.brush
        // The color is sent premultiplied by its alpha: a kind of 0x80FF0000 gives about (0.5, 0,
        // 0, 0.5).
        val alpha = Color.alpha(brush.kind) / 255f
        program.setColor(
            Color.red(brush.kind) * alpha / 255f,
            Color.green(brush.kind) * alpha / 255f,
            Color.blue(brush.kind) * alpha / 255f,
            Color.alpha(brush.kind) / 255f
        )
        return program
    }
}
