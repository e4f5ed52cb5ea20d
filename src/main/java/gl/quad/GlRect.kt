package gl.quad

import android.graphics.Matrix
import android.graphics.RectF
import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * A quad drawn as a triangle strip (top left, bottom left, top right, bottom right) with a
 * program: [enable] binds the program and the vertex attributes a_position, a_texCoord and, if the
 * program has it, a_backgroundTexCoord (the position in 0..1 of the target); [draw] draws and
 * [disable] unbinds. [isStatic] marks a shape whose vertices are set once.
 */
open class GlRect @JvmOverloads constructor(
    vertices: FloatArray = DEFAULT_VERTICES,
    textureCoords: FloatArray = DEFAULT_TEXTURE_COORDS,
    val isStatic: Boolean = false,
) : GlResource() {

    constructor(isStatic: Boolean) : this(DEFAULT_VERTICES, DEFAULT_TEXTURE_COORDS, isStatic)

    constructor(vertices: FloatArray, isStatic: Boolean) : this(vertices, DEFAULT_TEXTURE_COORDS, isStatic)

    private val vertexBuffer = floatBuffer(8)
    private val textureBuffer = floatBuffer(8)
    private val backgroundBuffer = floatBuffer(8)
    private val points = FloatArray(8)
    private val locations = IntArray(3) { -1 }

    init {
        setVertices(vertices)
        setTextureCoords(textureCoords)
    }

    /** Sets the corners in GL coordinates (-1..1), 8 floats in strip order. */
    fun setVertices(vertices: FloatArray) {
        vertexBuffer.put(vertices, 0, 8).position(0)
        for (i in 0 until 8 step 2) {
            backgroundBuffer.put(i, (vertices[i] + 1f) / 2f)
            backgroundBuffer.put(i + 1, (1f - vertices[i + 1]) / 2f)
        }
    }

    /** Sets the texture coordinates of the corners, 8 floats in strip order. */
    fun setTextureCoords(coords: FloatArray) {
        textureBuffer.put(coords, 0, 8).position(0)
    }

    /**
     * Places the quad over [rect], mapped by [matrix], in a target that shows [relativeTo] (both
     * in the same coordinates; without it, [rect] fills the target).
     */
    @JvmOverloads
    fun setShape(rect: RectF, matrix: Matrix? = null, relativeTo: RectF? = null) {
        mapCorners(rect, matrix, relativeTo ?: rect)
        for (i in 0 until 8 step 2) {
            points[i] = points[i] * 2f - 1f
            points[i + 1] = 1f - points[i + 1] * 2f
        }
        setVertices(points)
    }

    /**
     * Shows the part [rect], mapped by [matrix], of a texture that covers [relativeTo] (without
     * it, the whole texture).
     */
    @JvmOverloads
    fun setTextureShape(rect: RectF, matrix: Matrix? = null, relativeTo: RectF? = null) {
        mapCorners(rect, matrix, relativeTo ?: rect)
        setTextureCoords(points)
    }

    /** The corners of [rect] mapped by [matrix], in 0..1 of [area], into [points]. */
    private fun mapCorners(rect: RectF, matrix: Matrix?, area: RectF) {
        points[0] = rect.left; points[1] = rect.top
        points[2] = rect.left; points[3] = rect.bottom
        points[4] = rect.right; points[5] = rect.top
        points[6] = rect.right; points[7] = rect.bottom
        matrix?.mapPoints(points)
        for (i in 0 until 8 step 2) {
            points[i] = (points[i] - area.left) / area.width()
            points[i + 1] = (points[i + 1] - area.top) / area.height()
        }
    }

    fun enable(program: GlDrawCall) {
        program.useProgram()
        locations[0] = program.findAttributeLocation(ATTRIBUTE_POSITION, false)
        locations[1] = program.findAttributeLocation(ATTRIBUTE_TEX_COORD, false)
        locations[2] = program.findAttributeLocation(ATTRIBUTE_BACKGROUND_TEX_COORD, false)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        attribute(locations[0], vertexBuffer)
        attribute(locations[1], textureBuffer)
        attribute(locations[2], backgroundBuffer)
    }

    private fun attribute(location: Int, buffer: FloatBuffer) {
        if (location >= 0) {
            GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, buffer)
            GLES20.glEnableVertexAttribArray(location)
        }
    }

    fun draw() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }

    fun disable() {
        locations.forEach { disableAttribute(it) }
        locations.fill(-1)
    }

    companion object {
        const val ATTRIBUTE_POSITION = "a_position"
        const val ATTRIBUTE_TEX_COORD = "a_texCoord"
        const val ATTRIBUTE_BACKGROUND_TEX_COORD = "a_backgroundTexCoord"

        /** The whole target. */
        @JvmField
        val DEFAULT_VERTICES = floatArrayOf(-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f)

        /** The whole texture, its first row at the top. */
        @JvmField
        val DEFAULT_TEXTURE_COORDS = floatArrayOf(0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f)

        private fun floatBuffer(size: Int): FloatBuffer =
            ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
    }
}
