package render.surface

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import gl.quad.GlRect
import gl.quad.GlResource
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.ThreadUtils
import programs.GlProgramShapeDraw

/**
 * The image of an [ImageSource], decoded region by region: [drawRegion] draws a region of the
 * image (in image pixels) into a texture. A region is decoded at the size it is drawn at, on the
 * calling thread when asked to wait, else in the background, after which the change listener is
 * told and the region is drawn on a later call.
 */
class TileTexture : GlResource() {

    /** [region] of [source] at [width] x [height]; [bitmap] holds its part [imageRect] inside the image. */
    private class Tile(
        val source: ImageSource, val region: RectF, val width: Int, val height: Int,
        val imageRect: RectF, val bitmap: Bitmap?,
    ) {
        fun matches(source: ImageSource, region: RectF, width: Int, height: Int) =
            this.source === source && this.region == region && this.width == width && this.height == height
    }

    @Volatile
    private var source: ImageSource? = null

    @Volatile
    private var decoded: Tile? = null

    @Volatile
    private var decoding: Tile? = null

    private val textureHolder = lazy { GlImageTexture() }
    private val texture by textureHolder
    private val shape by lazy { GlRect() }
    private val programHolder = lazy { GlProgramShapeDraw() }
    private val program by programHolder
    private var uploaded: Tile? = null
    private var onChangeListener: (() -> Unit)? = null

    /** True once a region of the current source is decoded. */
    val isReady: Boolean
        get() = source != null && decoded?.source === source

    fun setOnChangeListener(listener: () -> Unit) {
        onChangeListener = listener
    }

    /** Shows [source] from now on; unless [delayUpdate], the change listener is told at once. */
    fun setSource(source: ImageSource, delayUpdate: Boolean) {
        this.source = source
        if (!delayUpdate) onChangeListener?.invoke()
    }

    /**
     * Draws [region] of the image over [target]; false while that region is not decoded yet (an
     * earlier region of the same source is drawn meanwhile). With [wait] the region is decoded on
     * this thread first.
     */
    fun drawRegion(region: RectF, target: GlFrameBufferTexture, wait: Boolean): Boolean {
        val source = source ?: return false
        val ready = decoded?.matches(source, region, target.width, target.height) == true
        if (!ready) {
            if (wait) {
                decoded = decode(source, RectF(region), target.width, target.height)
            } else {
                decodeInBackground(source, RectF(region), target.width, target.height)
            }
        }
        val tile = decoded?.takeIf { it.source === source } ?: return false
        target.startRecording(true, 0)
        try {
            val bitmap = tile.bitmap
            if (bitmap != null) {
                if (uploaded !== tile || !texture.isReady) {
                    texture.setBitmap(bitmap)
                    uploaded = tile
                }
                shape.setShape(tile.imageRect, null, region)
                shape.enable(program)
                program.setTexture(texture)
                shape.draw()
                shape.disable()
            }
        } finally {
            target.stopRecording()
        }
        return ready || wait
    }

    /** Decodes the part of [region] that lies in the image, scaled as [region] is to [width] x [height]. */
    private fun decode(source: ImageSource, region: RectF, width: Int, height: Int): Tile {
        val size = source.getSize()
        val imageRect = RectF(region)
        if (!imageRect.intersect(0f, 0f, size.width.toFloat(), size.height.toFloat())) {
            return Tile(source, region, width, height, imageRect, null)
        }
        val destination = Rect(
            0, 0,
            Math.max(1, Math.round(imageRect.width() * width / region.width())),
            Math.max(1, Math.round(imageRect.height() * height / region.height()))
        )
        return Tile(source, region, width, height, imageRect, source.getBitmap(imageRect, destination))
    }

    private fun decodeInBackground(source: ImageSource, region: RectF, width: Int, height: Int) {
        if (decoding?.matches(source, region, width, height) == true) return
        val request = Tile(source, region, width, height, region, null)
        decoding = request
        ThreadUtils.runInBackground {
            val tile = decode(source, region, width, height)
            if (decoding === request) {
                decoded = tile
                decoding = null
                onChangeListener?.invoke()
            }
        }
    }

    override fun onRelease() {
        if (textureHolder.isInitialized()) texture.onRelease()
        if (programHolder.isInitialized()) program.onRelease()
        uploaded = null
    }
}
