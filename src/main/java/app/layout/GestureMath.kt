package app.layout

/**
 * Measures of a touch gesture.
 */
object GestureMath {
    /**
     * How much farther the gesture's point is from ([x], [y]) now than at its start; negative when
     * it came closer.
     */
    @JvmStatic
    fun distanceDifference(diff: TouchGesture.TransformDiff, x: Float, y: Float): Float =
        TouchGesture.distance(x, y, diff.currentX, diff.currentY) - TouchGesture.distance(x, y, diff.startX, diff.startY)
}
