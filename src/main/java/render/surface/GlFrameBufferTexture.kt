/*
 * Provides a texture that can be rendered into. startRecording saves the bound framebuffer and
 * viewport, attaches this texture to its own framebuffer and sets the viewport to its size.
 * stopRecording restores both and flags the mip maps for rebuilding. Storage is allocated with
 * glTexImage2D when the name is created, and again on the next recording after a size change.
 * copyFrom, draw and readRawData each wrap their GL work in such a recording, and the Factory
 * companion hands out pooled targets from a per-thread ring.
 */
package render.surface

import android.graphics.Bitmap
import android.graphics.RectF
import android.opengl.GLES20
import gl.quad.GlRect
import ly.img.android.opengl.GlRawTextureData
import programs.GlProgramShapeDraw

/**
 * A 2D texture that can be rendered into: between [startRecording] and [stopRecording] all drawing goes
 * to this texture (through its framebuffer) with the viewport set to its size.
 */
open class GlFrameBufferTexture @JvmOverloads constructor(
    width: Int = 1,
    height: Int = 1,
) : BaseLayer(GLES20.GL_TEXTURE_2D) {

    final override var width: Int = width.coerceAtLeast(1)
        private set

    final override var height: Int = height.coerceAtLeast(1)
        private set

    private var frameBuffer = 0
    /**
     * False after a size change or release; startRecording then reallocates storage at the current
     * size before attaching.
     */
    private var allocated = false
    /**
     * Reused by every startRecording, so a recording of this texture must end before the next one
     * on it starts.
     */
    private val previousFrameBuffer = IntArray(1)
    private val previousViewport = IntArray(4)
    private val drawShape by lazy { GlRect() }
    private val drawProgram by lazy { GlProgramShapeDraw() }
    private val textureCoords = FloatArray(8)

    /** Reads this texture's pixels back. */
    val pixelBuffer: GlPixelBuffer by lazy { GlPixelBuffer(this) }

    /** The GL name of the framebuffer this texture is attached to. */
    val frameBufferHandle: Int
        get() {
            if (frameBuffer == 0) {
                val ids = IntArray(1)
                GLES20.glGenFramebuffers(1, ids, 0)
                frameBuffer = ids[0]
            }
            return frameBuffer
        }

    override fun initTexture(textureId: Int) {
        allocate()
    }

    private fun allocate() {
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
        allocated = true
    }

    /** Sets a new size; the content is lost when it changes. Returns true if it changed. */
    fun changeSize(width: Int, height: Int): Boolean {
        val newWidth = width.coerceAtLeast(1)
        val newHeight = height.coerceAtLeast(1)
        // Sizes are floored at 1 before comparing, so changeSize(0, 5) on a 1x5 texture returns
        // false.
        if (newWidth == this.width && newHeight == this.height) return false
        this.width = newWidth
        this.height = newHeight
        // The GL storage keeps its old size until the next startRecording reallocates it.
        allocated = false
        return true
    }

    fun matchSize(other: BaseLayer): Boolean = changeSize(other.width, other.height)

    /** Starts drawing into this texture, cleared to [clearColor] (ARGB) if [clear] is set. */
    @JvmOverloads
    fun startRecording(clear: Boolean = false, clearColor: Int = 0) {
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFrameBuffer, 0)
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, previousViewport, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle)
        if (!allocated) allocate()
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferHandle)
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureHandle, 0)
        GLES20.glViewport(0, 0, width, height)
        if (clear) {
            // ARGB is unpacked, with ushr keeping the alpha byte positive: 0x80FF0000 clears to
            // red 1, green 0, blue 0, alpha about 0.5. No premultiplying is done here.
            GLES20.glClearColor(
                (clearColor shr 16 and 0xFF) / 255f, (clearColor shr 8 and 0xFF) / 255f,
                (clearColor and 0xFF) / 255f, (clearColor ushr 24) / 255f
            )
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        }
    }

    /** Ends [startRecording]: the previous framebuffer and viewport are bound again. */
    fun stopRecording() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFrameBuffer[0])
        GLES20.glViewport(previousViewport[0], previousViewport[1], previousViewport[2], previousViewport[3])
        notifyTextureUpdated()
    }

    /** Runs [block] between [startRecording] and [stopRecording]. */
    inline fun use(autoClear: Boolean = false, block: () -> Unit) {
        // The clear colour is always 0 here, so autoClear clears to transparent black.
        startRecording(autoClear, 0)
        try {
            block()
        } finally {
            stopRecording()
        }
    }

    /** Takes the size and content of [source]. */
    fun copyFrom(source: BaseLayer) {
        matchSize(source)
        // Matching the size first lets drawFrame fill the whole texture, since the recording sets
        // the viewport to that size.
        use(true) { source.drawFrame(width, height) }
    }

    /**
     * Draws the part [region] of [source] over this whole texture, cleared to [clearColor] first;
     * [region] is given in pixels of the [sourceWidth] x [sourceHeight] area [source] covers.
     */
    @JvmOverloads
    fun draw(source: BaseLayer, region: RectF, sourceWidth: Int = source.width, sourceHeight: Int = source.height, clearColor: Int = 0) {
        // The region is normalised by the source area: (50, 0, 150, 100) on a 200 x 100 source
        // gives left 0.25, top 0, right 0.75, bottom 1.
        val left = region.left / sourceWidth
        val top = region.top / sourceHeight
        val right = region.right / sourceWidth
        val bottom = region.bottom / sourceHeight
        textureCoords[0] = left; textureCoords[1] = top
        textureCoords[2] = left; textureCoords[3] = bottom
        textureCoords[4] = right; textureCoords[5] = top
        textureCoords[6] = right; textureCoords[7] = bottom
        drawShape.setTextureCoords(textureCoords)
        startRecording(true, clearColor)
        try {
            drawProgram.setSourceType(source.sourceType)
            drawShape.enable(drawProgram)
            drawProgram.setTexture(source)
            drawShape.draw()
            drawShape.disable()
        } finally {
            stopRecording()
        }
    }

    /** Reads the given area (GL coordinates, origin bottom left) into [reuse] if it has the size. */
    @JvmOverloads
    fun readRawData(reuse: GlRawTextureData? = null, x: Int = 0, y: Int = 0, width: Int = this.width, height: Int = this.height): GlRawTextureData {
        // reuse is taken only if its size equals the requested area; otherwise a new buffer is
        // allocated and reuse is left untouched.
        val data = reuse?.takeIf { it.width == width && it.height == height } ?: GlRawTextureData(width, height)
        // Recording binds this texture's framebuffer so glReadPixels reads from it; nothing is
        // cleared.
        startRecording()
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data.buffer)
        stopRecording()
        // Rewound so the caller reads from the first pixel.
        data.buffer.rewind()
        return data
    }

    fun toBitmap(): Bitmap = toBitmapRegion(0, 0, width, height)

    /** The given area as a bitmap. */
    fun toBitmapRegion(x: Int, y: Int, width: Int, height: Int): Bitmap =
        readRawData(null, x, y, width.coerceAtLeast(1), height.coerceAtLeast(1)).toBitmap()

    override fun onRelease() {
        super.onRelease()
        if (frameBuffer != 0) {
            GLES20.glDeleteFramebuffers(1, intArrayOf(frameBuffer), 0)
            frameBuffer = 0
        }
        // Storage belongs to the deleted texture name, so the next name must be allocated again.
        allocated = false
    }

    /**
     * Hands out render targets for results that live for one render pass: a texture of the given
     * size from a small ring per render thread, used again after [RING_SIZE] more calls.
     */
    companion object Factory {
        const val RING_SIZE = 4

        /**
         * One ring per thread, so textures made on one render thread are not handed out on
         * another.
         */
        private val rings = ThreadLocal.withInitial { Ring() }

        @JvmStatic
        fun create(width: Int, height: Int): GlFrameBufferTexture = rings.get().next().apply { changeSize(width, height) }

        private class Ring {
            private val textures = Array(RING_SIZE) { GlFrameBufferTexture() }
            private var index = 0

            fun next(): GlFrameBufferTexture = textures[index].also { index = (index + 1) % RING_SIZE }
        }
    }
}
