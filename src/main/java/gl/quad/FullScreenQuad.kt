/*
 * Uploads one static vertex buffer of four interleaved vertices spanning clip space from -1 to 1
 * and draws them as a triangle strip. create builds the buffer once; bindAttributes calls it, then
 * points the program's position and texture-coordinate attributes into that buffer. withProgram
 * runs a block between binding and disabling those attributes, so draw belongs inside such a
 * block. onRelease deletes the GL buffer and resets the id, so the next create rebuilds it.
 */
package gl.quad

import android.opengl.GLES20.GL_ARRAY_BUFFER
import android.opengl.GLES20.GL_FLOAT
import android.opengl.GLES20.GL_STATIC_DRAW
import android.opengl.GLES20.GL_TRIANGLE_STRIP
import android.opengl.GLES20.glBindBuffer
import android.opengl.GLES20.glBufferData
import android.opengl.GLES20.glDrawArrays
import androidx.annotation.Keep
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

@Keep
open class FullScreenQuad : GlResource() {
    /**
     * The value -1 means no GL buffer exists yet; create and disableAttributes both test for it.
     */
    private var vbo = -1
    private var needsUpload = true
    private var vertexBuffer: FloatBuffer? = null
    private var positionLocation = -1
    private var texCoordLocation = -1

    fun create() {
        if (vbo == -1) {
            vbo = generateId()
            allocateBuffer()
            upload()
        }
    }

    fun upload() {
        glBindBuffer(GL_ARRAY_BUFFER, vbo)
        glBufferData(
            GL_ARRAY_BUFFER, vertexBuffer!!.capacity() * FLOAT_BYTES, vertexBuffer,
            GL_STATIC_DRAW
        )
        needsUpload = false
        glBindBuffer(GL_ARRAY_BUFFER, 0)
    }

    fun disableAttributes() {
        if (vbo != -1) {
            disableAttribute(positionLocation)
            disableAttribute(texCoordLocation)
            glBindBuffer(GL_ARRAY_BUFFER, 0)
        }
    }

    fun <T : GlDrawCall> withProgram(program: T, block: T.() -> Unit) {
        bindAttributes(program)
        program.block()
        disableAttributes()
    }

    fun bindAttributes(program: GlDrawCall) {
        create()
        positionLocation = program.attributeLocation(ATTRIBUTE_POSITION)
        texCoordLocation = program.findAttributeLocation(ATTRIBUTE_TEX_COORD, false)
        glBindBuffer(GL_ARRAY_BUFFER, vbo)
        vertexAttribute(
            positionLocation, POSITION_COMPONENTS, GL_FLOAT, false, STRIDE, POSITION_OFFSET
        )
        vertexAttribute(
            texCoordLocation, TEX_COORD_COMPONENTS, GL_FLOAT, false, STRIDE, TEX_COORD_OFFSET
        )
        enableAttribute(positionLocation)
        enableAttribute(texCoordLocation)
    }

    fun allocateBuffer() {
        var buffer = vertexBuffer
        // Reuse the existing buffer only when it already has the right size
        if (buffer?.capacity() != QUAD_VERTICES.size) {
            buffer = null
        }

        if (buffer == null) {
            needsUpload = true
            // 16 floats at 4 bytes each give 64 bytes, in native byte order because GL reads the
            // raw bytes.
            buffer = ByteBuffer.allocateDirect(QUAD_VERTICES.size * FLOAT_BYTES)
                .order(ByteOrder.nativeOrder()).asFloatBuffer()
        }

        (buffer as Buffer).position(0)
        buffer.put(QUAD_VERTICES)
        (buffer as Buffer).position(0)
        vertexBuffer = buffer
    }

    override fun onRelease() {
        if (vbo != -1) {
            deleteBuffer(vbo)
            vbo = -1
        }
        needsUpload = true
    }

    fun draw() {
        // Four strip vertices form two triangles: top-left, bottom-left, top-right, and then
        // bottom-left, top-right, bottom-right.
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4)
    }

    companion object {
        const val POSITION_COMPONENTS = 2
        const val TEX_COORD_COMPONENTS = 2
        const val FLOAT_BYTES = 4
        const val ATTRIBUTE_POSITION = "a_position"
        const val ATTRIBUTE_TEX_COORD = "a_texCoord"
        const val POSITION_OFFSET = 0
        /**
         * The texture coordinate follows the two position floats, at byte 8.
         */
        const val TEX_COORD_OFFSET = POSITION_COMPONENTS * FLOAT_BYTES
        /**
         * Each vertex takes (2 + 2) * 4 = 16 bytes.
         */
        const val STRIDE = (POSITION_COMPONENTS + TEX_COORD_COMPONENTS) * FLOAT_BYTES
        /**
         * Each group of four floats is x, y, u, v, with v = 1 at the top edge.
         */
        @JvmField
        val QUAD_VERTICES = floatArrayOf(
            -1.0f, 1.0f, 0.0f, 1.0f, -1.0f, -1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f,
            -1.0f, 1.0f, 0.0f
        )
    }
}
