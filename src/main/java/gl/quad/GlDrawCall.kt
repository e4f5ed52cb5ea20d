package gl.quad

import android.graphics.RectF
import android.opengl.GLES20
import glprogram.GlProgramSource
import render.surface.VirtualMipMapTexture

/**
 * A GL program: a vertex and a fragment shader, compiled and linked on first use on the render
 * thread, and linked again after [setSourceType] or [configure] changed what the shaders are
 * preprocessed for (see [GlShader.preprocess]). Without shader arguments, the sources come from the
 * [GlProgramSource] annotation of the program class.
 */
abstract class GlDrawCall @JvmOverloads constructor(
    private var vertexShader: VertexShader? = null,
    private var fragmentShader: FragmentShader? = null,
) : GlResource() {

    /** The linked program name, 0 before the first use. */
    var programHandle = 0
        private set

    private var sourceType = GLES20.GL_TEXTURE_2D
    private var mipMapLevels = 1
    private val quad by lazy { FullScreenQuad() }

    private val region = RectF(0f, 0f, 1f, 1f)
    private var textureWidth = 1
    private var textureHeight = 1

    /** Forgets cached uniform and attribute locations; called whenever the program is (re)linked. */
    open fun resetHandles() {
        resetLocations()
    }

    open fun resetLocations() {}

    private fun ensureProgram(): Int {
        if (programHandle == 0) {
            if (vertexShader == null || fragmentShader == null) {
                val source = generateSequence<Class<*>>(javaClass) { it.superclass }
                    .firstNotNullOfOrNull { it.getAnnotation(GlProgramSource::class.java) }
                    ?: throw IllegalStateException("${javaClass.name} has no shaders")
                vertexShader = VertexShader(source.vertexShaderCode)
                fragmentShader = FragmentShader(source.fragmentShaderCode)
            }
            val vertex = vertexShader!!.compile(sourceType, mipMapLevels)
            val fragment = fragmentShader!!.compile(sourceType, mipMapLevels)
            val program = GLES20.glCreateProgram()
            GLES20.glAttachShader(program, vertex)
            GLES20.glAttachShader(program, fragment)
            GLES20.glLinkProgram(program)
            GLES20.glDeleteShader(vertex)
            GLES20.glDeleteShader(fragment)
            val status = IntArray(1)
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
            if (status[0] == 0) {
                val log = GLES20.glGetProgramInfoLog(program)
                GLES20.glDeleteProgram(program)
                throw IllegalStateException("Program link failed: $log")
            }
            programHandle = program
            resetHandles()
        }
        return programHandle
    }

    fun getUniformLocation(name: String): Int = GLES20.glGetUniformLocation(ensureProgram(), name)

    fun attributeLocation(name: String): Int = findAttributeLocation(name, true)

    /** The location of attribute [name], -1 if the program has none; with [required] a missing one throws. */
    fun findAttributeLocation(name: String, required: Boolean): Int {
        val location = GLES20.glGetAttribLocation(ensureProgram(), name)
        if (required && location < 0) throw IllegalStateException("Attribute $name not found in ${javaClass.simpleName}")
        return location
    }

    fun useProgram() {
        GLES20.glUseProgram(ensureProgram())
    }

    inline fun use(block: () -> Unit) {
        useProgram()
        block()
    }

    /** Sets the texture target of the input image (#INPUT_TYPE); a new one links the program again. */
    fun setSourceType(type: Int) {
        if (sourceType != type) {
            sourceType = type
            onRelease()
        }
    }

    /** Sets up the virtualMipMap2D images for [levels] levels; a change links the program again. */
    fun configure(mode: VirtualMipMapTexture.SamplerMode, levels: Int) {
        if (mipMapLevels != levels) {
            mipMapLevels = levels
            onRelease()
        }
    }

    /**
     * Sets the part of the image ([region], in image coordinates) that the output covers and the
     * size of the texture it is drawn at; [toAbsolute] and [toRelativePosition] convert with it.
     */
    fun setImageRegion(region: RectF, imageRect: RectF, width: Int, height: Int) {
        this.region.set(region)
        textureWidth = width
        textureHeight = height
    }

    /** An image-space length in texture pixels. */
    fun toAbsolute(value: Float): Float = value * textureWidth / region.width()

    /** An image-space length relative to the region width. */
    fun toRelative(value: Float): Float = value / region.width()

    /** An image-space point in 0..1 coordinates of the region. */
    fun toRelativePosition(x: Float, y: Float): FloatArray =
        floatArrayOf((x - region.left) / region.width(), (y - region.top) / region.height())

    /** Draws the full viewport with this program (the attributes a_position and a_texCoord). */
    fun draw() {
        useProgram()
        quad.withProgram(this) { quad.draw() }
    }

    override fun onRelease() {
        if (programHandle != 0) {
            GLES20.glDeleteProgram(programHandle)
            programHandle = 0
        }
    }
}
