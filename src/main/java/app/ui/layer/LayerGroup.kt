/*
 * Groups child elements so they are hit-tested, selected, drawn and sized as one unit. A screen
 * point becomes a pooled vector carrying the draw matrix. The child nearest to that point is
 * chosen by distance, and it is returned only if the group's containment test also passes.
 * Selection and drawing go to every child in list order, while scale changes and invalidations
 * report the new scaled size to subclasses through onSizeChanged.
 */
package app.ui.layer

import android.graphics.Canvas
import androidx.annotation.MainThread
import app.layout.SpriteVector as TransformedVector
import kotlin.math.min

@MainThread
abstract class LayerGroup : EdgeElement() {

    val children: ArrayList<EdgeElement> = ArrayList<EdgeElement>()

    /**
     * Centers the pivot, so the group is placed and rotated about its middle.
     */
    init {
        pivotFactor[0] = 0.5f
        pivotFactor[1] = 0.5f
    }

    fun hitTest(screenX: Float, screenY: Float): EdgeElement? {
        // The vector comes from a pool and is recycled once the nearest hit is found, so it must
        // not be kept beyond this call.
        val vector: TransformedVector = obtainVector()
        vector.setDestinationPosition(screenX, screenY)
        var result: EdgeElement? = findNearestHit(vector)
        vector.recycle()
        return result
    }

    fun hitTestPoint(screenPosition: FloatArray): EdgeElement? {
        return hitTest(screenPosition[0], screenPosition[1])
    }

    fun findNearestHit(vectorPos: TransformedVector): EdgeElement? {
        var nearestHit: EdgeElement? = null
        if (children.isNotEmpty()) {
            nearestHit = children[0]
            if (children.size > 1) {
                var min: Float = nearestHit.distanceTo(vectorPos)
                for (next in children.subList(1, children.size)) {
                    val distance: Float = next.distanceTo(vectorPos)
                    // Strict comparison keeps the earlier child on ties: distances 5, 2, 2 select
                    // the second child.
                    if (min.compareTo(distance) > 0) {
                        nearestHit = next
                        min = distance
                    }
                }
            }
        }
        return if (nearestHit == null || !nearestHit.contains(vectorPos)) {
            null
        } else nearestHit
    }

    override fun contains(vectorPos: TransformedVector): Boolean {
        return children.firstOrNull { edgeElement -> edgeElement.containsTouch(vectorPos) } != null
    }

    override fun distanceTo(vectorPos: TransformedVector): Float {
        containsTouch(vectorPos)
        // With no children the result stays Float.MAX_VALUE, which ranks behind any finite
        // distance.
        var result: Float = Float.MAX_VALUE
        for (next in children) {
            result = min(result, next.distanceTo(vectorPos))
        }
        return result
    }

    override fun touchDistance(vectorPos: TransformedVector): Float = distanceTo(vectorPos)

    override fun onInvalidated() {
        super.onInvalidated()
        // Subclasses get the size recomputed after the transform or position changes.
        onSizeChanged(getScaledWidth(), getScaledHeight())
    }

    abstract fun onSizeChanged(width: Float, height: Float)

    override fun deselect() {
        super.deselect()
        children.forEach { it.deselect() }
    }

    override fun select(color: Int) {
        super.select(color)
        children.forEach { it.select(color) }
    }

    override fun setScale(width: Float, height: Float) {
        super.setScale(width, height)
        onSizeChanged(getScaledWidth(), getScaledHeight())
    }

    override fun onDraw(canvas: Canvas) {
        children.forEach { it.draw(canvas) }
    }

    /**
     * Adds the receiver to the destination and returns the receiver, so the call can be chained
     * inside an expression.
     */
    fun <C, D : MutableCollection<C>> C.addTo(destination: D): C {
        destination.add(this)
        return this
    }

    fun <C, E : Collection<C>, D : MutableCollection<C>> E.addAllTo(destination: D): E {
        destination.addAll(this)
        return this
    }

    fun <C, E : Map<*, C>, D : MutableCollection<C>> E.addValuesTo(destination: D): E {
        destination.addAll(this.values)
        return this
    }

    companion object Companion {

        private var idCounter: Int = 0

        @JvmStatic
        fun generateId(): Int {
            // Post-increment hands out 0, 1, 2 and so on, and the counter is shared by every
            // group.
            return idCounter++
        }
    }
}
