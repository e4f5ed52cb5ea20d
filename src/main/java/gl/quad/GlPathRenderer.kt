package gl.quad

import android.opengl.GLES20
import app.layout.PointCollector
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Draws a list of points (in GL coordinates) as GL points, one per brush stamp, with the program
 * given to [enableAttributes] (its attribute a_position).
 */
class GlPathRenderer : GlResource() {
    private var buffer: FloatBuffer = allocate(64)
    private var count = 0
    private var location = -1

    fun setPoints(points: PointCollector) {
        count = points.size()
        if (buffer.capacity() < count * 2) buffer = allocate(count * 2)
        buffer.clear()
        buffer.put(points.points, 0, count * 2).position(0)
    }

    fun enableAttributes(program: GlDrawCall) {
        program.useProgram()
        location = program.findAttributeLocation(GlRect.ATTRIBUTE_POSITION, true)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, buffer)
        GLES20.glEnableVertexAttribArray(location)
    }

    fun draw() {
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, count)
    }

    fun disableAttributes() {
        disableAttribute(location)
        location = -1
    }

    private fun allocate(floats: Int): FloatBuffer =
        ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
}
