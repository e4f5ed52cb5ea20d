package effects

import ly.img.android.pesdk.backend.model.chunk.MultiRect

data class ObviLixParticle(val frame: MultiRect) {

    // Check if the particle's frame intersects with another particle's frame
    fun intersects(particle: ObviLixParticle): Boolean = frame.intersect(particle.frame)

    // Get the content frame of the particle
    fun getContentFrame(): MultiRect {
        // The margin is a tenth of the frame width, so 200 gives 20. The edges are changed on a
        // separate obtained rect, leaving frame as it is.
        val minEdge = frame.width() * 0.1f
        val contentFrame = MultiRect.obtainRect(this.frame).apply {
            setTop(top + minEdge)
            setLeft(left + minEdge)
            setRight(right - minEdge)
            setBottom(bottom - minEdge)
        }
        return contentFrame
    }
}
