package effects

import ly.img.android.pesdk.backend.model.chunk.MultiRect

data class ObviLixParticle(val frame: MultiRect) {

    // Check if the particle's frame intersects with another particle's frame
    fun intersects(particle: ObviLixParticle): Boolean = frame.intersect(particle.frame)

    // Get the content frame of the particle
    fun getContentFrame(): MultiRect {
        // The margin is a tenth of frame.r0(), so 200 gives 20. The edges are changed on a
        // separate obtained rect, leaving frame as it is.
        val minEdge = frame.r0() * 0.1f
        val contentFrame = MultiRect.obtain(this.frame).apply {
            W1(q0() + minEdge)
            N1(o0() + minEdge)
            T1(p0() - minEdge)
            E1(Z() - minEdge)
        }
        return contentFrame
    }
}
