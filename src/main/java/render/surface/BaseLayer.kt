/*
 * Wraps one GL texture name that is generated lazily the first time textureHandle is read, which
 * must happen with a GL context current. Filter and wrap settings live in fields. They are pushed
 * to GL when the name is created and whenever they change while a name exists, so they survive
 * onRelease and are reapplied to the next name. bindTexture is the path by which programs sample a
 * layer, and it regenerates mip maps only when the content changed since the last bind.
 */
package render.surface

import android.opengl.GLES11Ext
import android.opengl.GLES20
import gl.quad.GlResource
import programs.GlProgramShapeDraw

/**
 * A GL texture: its GL name is created on first use on the render thread; filter and wrap modes
 * are kept and applied whenever the texture is (re)created.
 */
abstract class BaseLayer @JvmOverloads constructor(
    var textureTarget: Int = GLES20.GL_TEXTURE_2D,
) : GlResource() {

    abstract val width: Int
    abstract val height: Int

    var level = 0

    /** The number of frames a frame producer delivered to this texture. */
    var frameCount = 0

    var offsetX = 0
    var offsetY = 0

    /**
     * 0 means no GL name yet; glGenTextures never returns 0, so it doubles as the not-created
     * marker.
     */
    private var handle = 0
    private var minFilter = GLES20.GL_LINEAR
    private var magFilter = GLES20.GL_LINEAR
    private var wrapMode = GLES20.GL_CLAMP_TO_EDGE
    private var mipMapsDirty = false
    private var onChangeListener: (() -> Unit)? = null
    /**
     * Created on the first drawFrame, so layers never drawn to the screen build no program.
     */
    private val screenProgram by lazy { GlProgramShapeDraw() }

    /** The texture target the samplers of a program must be set up for (see [gl.quad.GlDrawCall.setSourceType]). */
    val sourceType: Int
        get() = textureTarget

    val settings: Settings
        get() = Settings

    /** The GL name of the texture, created (and [initTexture] called) on first access. */
    val textureHandle: Int
        get() {
            if (handle == 0) {
                val ids = IntArray(1)
                GLES20.glGenTextures(1, ids, 0)
                handle = ids[0]
                GLES20.glBindTexture(textureTarget, handle)
                applyParameters()
                // Runs while the new name is still bound to textureTarget, so subclasses can
                // allocate storage without binding again.
                initTexture(handle)
            }
            return handle
        }

    /** Called once the GL name [textureId] exists and is bound; subclasses allocate the storage here. */
    open fun initTexture(textureId: Int) {}

    /** Sets the target, mip level and offset this texture is set up with. */
    open fun dispatchEvent(target: Int, level: Int, offsetX: Int, offsetY: Int) {
        textureTarget = target
        this.level = level
        this.offsetX = offsetX
        this.offsetY = offsetY
    }

    fun setFilter(filter: Int) = setFilterAndWrap(filter, magFilterFor(filter), wrapMode)

    fun setFilterAndWrap(filter: Int, wrap: Int) = setFilterAndWrap(filter, magFilterFor(filter), wrap)

    fun setFilterAndWrap(minFilter: Int, magFilter: Int, wrap: Int) {
        this.minFilter = minFilter
        this.magFilter = magFilter
        wrapMode = wrap
        // Without a GL name only the fields change; textureHandle applies them when it creates the
        // name.
        if (handle != 0) {
            GLES20.glBindTexture(textureTarget, handle)
            applyParameters()
        }
    }

    /**
     * Magnification has no mipmap modes, so the min filter is reduced: GL_NEAREST and
     * GL_NEAREST_MIPMAP_NEAREST give GL_NEAREST, and every other value, e.g.
     * GL_LINEAR_MIPMAP_NEAREST, gives GL_LINEAR.
     */
    private fun magFilterFor(filter: Int) = if (filter == GLES20.GL_NEAREST || filter == GLES20.GL_NEAREST_MIPMAP_NEAREST) GLES20.GL_NEAREST else GLES20.GL_LINEAR

    private val usesMipMaps: Boolean
        get() = minFilter != GLES20.GL_LINEAR && minFilter != GLES20.GL_NEAREST

    private fun applyParameters() {
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, minFilter)
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, magFilter)
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, wrapMode)
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, wrapMode)
    }

    /**
     * Binds the texture to texture [unit] (GL_TEXTURE0 + n) and points the sampler at [location] to
     * it; a [FrameUpdater] takes its newest frame first.
     */
    fun bindTexture(location: Int, unit: Int) {
        (this as? FrameUpdater)?.updateFrame()
        GLES20.glActiveTexture(unit)
        GLES20.glBindTexture(textureTarget, textureHandle)
        // Mip levels are built only for a changed 2D texture whose min filter samples them; the
        // flag is cleared either way.
        if (mipMapsDirty && usesMipMaps && textureTarget == GLES20.GL_TEXTURE_2D) {
            GLES20.glGenerateMipmap(textureTarget)
        }
        mipMapsDirty = false
        // The sampler takes the unit index, not the enum: GL_TEXTURE1 becomes 1.
        GLES20.glUniform1i(location, unit - GLES20.GL_TEXTURE0)
    }

    /** Draws the texture over a viewport of [frameWidth] x [frameHeight] of the current framebuffer. */
    open fun drawFrame(frameWidth: Int, frameHeight: Int) {
        // Draws into whatever framebuffer is bound, from the origin, so the caller chooses the
        // target.
        GLES20.glViewport(0, 0, frameWidth, frameHeight)
        screenProgram.setSourceType(textureTarget)
        screenProgram.useProgram()
        screenProgram.setTexture(this)
        screenProgram.draw()
    }

    /** False while the texture shows its content through another texture. */
    open fun isLeaf(): Boolean = true

    /** Brings that other texture up to date, see [isLeaf]. */
    open fun renderOverlay() {}

    fun setOnChangeListener(listener: (() -> Unit)?) {
        onChangeListener = listener
    }

    /** Tells the change listener that new content is available. */
    fun notifyListeners() {
        onChangeListener?.invoke()
    }

    /** Marks the content as changed, so mip maps are built again on the next bind. */
    fun notifyTextureUpdated() {
        // Only a flag; glGenerateMipmap waits for the next bindTexture, where the GL context is
        // current.
        mipMapsDirty = true
    }

    override fun onRelease() {
        if (handle != 0) {
            GLES20.glDeleteTextures(1, intArrayOf(handle), 0)
            // Reset to 0 so the next textureHandle access generates a fresh name and reapplies the
            // kept parameters.
            handle = 0
        }
    }

    /**
     * Limits and targets of the texture layers. [OVERLAY_TARGET] is an external texture that is
     * shown through a 2D copy.
     */
    object Settings {
        /**
         * Being negative, it cannot equal a GL target enum; toBaseTarget maps it back to the
         * external target.
         */
        const val OVERLAY_TARGET = -GLES11Ext.GL_TEXTURE_EXTERNAL_OES

        fun toBaseTarget(target: Int): Int = if (target == OVERLAY_TARGET) GLES11Ext.GL_TEXTURE_EXTERNAL_OES else target

        fun isOverlayTarget(target: Int): Boolean = target == OVERLAY_TARGET

        fun maxBufferSize(): Int = maxTextureSize()
    }

    companion object {
        private var maxTextureSize = 0

        /** The largest texture side of the GL device; queried on the render thread. */
        @JvmStatic
        fun maxTextureSize(): Int {
            // Cached in the companion and shared by all layers; a value of 0 or below makes the
            // next call query GL again.
            if (maxTextureSize <= 0) {
                val value = IntArray(1)
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, value, 0)
                maxTextureSize = value[0]
            }
            return maxTextureSize
        }
    }
}
