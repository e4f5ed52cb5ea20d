/*
 * Shows a large image without decoding it whole. drawRegion looks up a tile for the exact region
 * and target size. On a miss it either decodes the tile on the calling thread, or queues a
 * background decode and draws the latest tile of the same source meanwhile. Tiles sit in a small
 * access-ordered cache guarded by its own lock, and keys being decoded sit in a second set. The
 * texture is uploaded again only when the tile to draw is not the one uploaded last.
 */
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
 * told and the region is drawn on a later call. The last [CACHED_TILES] regions are kept.
 */
class TileTexture : GlResource() {

    /** [region] of [source] at [width] x [height]; [bitmap] holds its part [imageRect] inside the image. */
    private class Tile(
        val source: ImageSource, val region: RectF, val width: Int, val height: Int,
        val imageRect: RectF = region, val bitmap: Bitmap? = null,
    ) {
        /**
         * Only source identity, region and size take part, so a key built without a bitmap finds
         * the decoded tile stored under it.
         */
        override fun equals(other: Any?) = other is Tile && source === other.source && region == other.region &&
            width == other.width && height == other.height

        override fun hashCode() = (System.identityHashCode(source) * 31 + region.hashCode()) * 31 + width * 31 + height
    }

    /**
     * Written by setSource and read by drawRegion and isReady without a lock.
     */
    @Volatile
    private var source: ImageSource? = null

    /** Decoded regions, the most recently used last. */
    private val decoded = object : LinkedHashMap<Tile, Tile>(CACHED_TILES, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Tile, Tile>) = size > CACHED_TILES
    }
    /**
     * Keys with a background decode in flight, so a region asked for again before it finishes is
     * not decoded twice.
     */
    private val decoding = HashSet<Tile>()

    /**
     * The holders let onRelease tell whether the texture and program were ever created, so it does
     * not create them just to release them.
     */
    private val textureHolder = lazy { GlImageTexture() }
    private val texture by textureHolder
    private val shape by lazy { GlRect() }
    private val programHolder = lazy { GlProgramShapeDraw() }
    private val program by programHolder
    /**
     * The tile whose bitmap the texture holds now; drawing the same tile again skips the upload.
     */
    private var uploaded: Tile? = null
    private var onChangeListener: (() -> Unit)? = null

    /** True once a region of the current source is decoded. */
    val isReady: Boolean
        get() = synchronized(decoded) { decoded.keys.any { it.source === source } }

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
        // The region is copied, because the key outlives this call and the caller may change its
        // RectF.
        val key = Tile(source, RectF(region), target.width, target.height)
        var tile = synchronized(decoded) { decoded[key] }
        val ready = tile != null
        if (tile == null) {
            if (wait) {
                tile = decode(key).also { synchronized(decoded) { decoded[it] = it } }
            } else {
                decodeInBackground(key)
                // With access order the last matching value is the most recently used tile of this
                // source; if there is none, nothing is drawn and false is returned.
                tile = synchronized(decoded) { decoded.values.lastOrNull { it.source === source } } ?: return false
            }
        }
        // stopRecording runs in finally, so recording on the target ends even if the upload or the
        // draw throws.
        target.startRecording(true, 0)
        try {
            val bitmap = tile.bitmap
            // A tile whose region misses the image has no bitmap, so nothing is drawn onto the
            // target.
            if (bitmap != null) {
                // texture.isReady is checked too, since after onRelease the texture must be filled
                // again even for the same tile.
                if (uploaded !== tile || !texture.isReady) {
                    texture.setBitmap(bitmap)
                    uploaded = tile
                }
                // The tile's own image part is passed, because a fallback tile covers a different
                // part of the image than region.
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

    /** Decodes the part of the key's region that lies in the image, scaled as the region is to its size. */
    private fun decode(key: Tile): Tile {
        val size = key.source.getSize()
        val imageRect = RectF(key.region)
        // intersect shrinks imageRect to the part inside the image and returns false when the two
        // do not overlap.
        if (!imageRect.intersect(0f, 0f, size.width.toFloat(), size.height.toFloat())) {
            return Tile(key.source, key.region, key.width, key.height, imageRect, null)
        }
        // Example: a 1000x800 image with region (-100, 0, 900, 800) drawn at 500x400 gives
        // imageRect (0, 0, 900, 800) and a destination of 450x400; max(1, …) keeps a tiny part at
        // least one pixel.
        val destination = Rect(
            0, 0,
            Math.max(1, Math.round(imageRect.width() * key.width / key.region.width())),
            Math.max(1, Math.round(imageRect.height() * key.height / key.region.height()))
        )
        // The source draws the whole image into bounds and hands back the part of them asked for.
        val scaleX = destination.width() / imageRect.width()
        val scaleY = destination.height() / imageRect.height()
        // In the example both scales are 0.5, so bounds is 500x400 and part is (0, 0, 450, 400).
        val bounds = RectF(0f, 0f, size.width * scaleX, size.height * scaleY)
        val part = RectF(imageRect.left * scaleX, imageRect.top * scaleY, imageRect.right * scaleX, imageRect.bottom * scaleY)
        return Tile(key.source, key.region, key.width, key.height, imageRect, key.source.getBitmap(bounds, part))
    }

    private fun decodeInBackground(key: Tile) {
        synchronized(decoding) {
            // add returns false when the key is already being decoded, so only one background
            // decode runs per key.
            if (!decoding.add(key)) return
        }
        ThreadUtils.runInBackground {
            val tile = decode(key)
            // The tile is stored before its key leaves decoding, so a request in between finds
            // either the tile or the in-flight key.
            synchronized(decoded) { decoded[tile] = tile }
            synchronized(decoding) { decoding.remove(key) }
            // The listener runs on the background thread; the next drawRegion for this key finds
            // the tile.
            onChangeListener?.invoke()
        }
    }

    companion object {
        const val CACHED_TILES = 4
    }

    override fun onRelease() {
        if (textureHolder.isInitialized()) texture.onRelease()
        if (programHolder.isInitialized()) program.onRelease()
        uploaded = null
    }
}
