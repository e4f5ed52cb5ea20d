/*
 * Renders a sticker layer that uses an animated GIF texture when the current asset's image source
 * reports GIF format, and otherwise falls back to the parent sticker rendering. checkType sets
 * isGif from that format. glSetup builds gifTexture from the asset's raw stream, and loadGifTask
 * reloads it on refresh, or runs on the calling thread through refreshSync after GL setup. On each
 * draw the video presentation time picks the GIF frame, and glTexture hands out gifTexture instead
 * of the parent texture while isGif holds. If the stream cannot be opened, isGif is cleared so
 * later calls take the parent path.
 */
package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.opengl.GLES20
import androidx.annotation.AnyThread
import androidx.annotation.Keep
import androidx.annotation.WorkerThread
import kotlin.math.max as maxLong
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import app.overlay.StickerRenderer
import request.RenderRequest
import render.surface.BaseLayer
import texture.GifTexture
import java.io.InputStream

/**
 * TextureLayer that renders GIFs in the GL-Context
 */
@Keep
open class AnimatedStickerGlLayer(stateHandler: StateHandler, settings: ImageStickerLayerSettings) :
    StickerRenderer(stateHandler, settings) {

    /**
     * Keeps the current GIF-FrameSequence
     */
    var gifTexture: GifTexture? = null

    /**
     * Holds true if current asset is a gif
     */
    internal var isGif = false

    /**
     * The [VideoState]
     */
    private val videoState: VideoState by lazy {
        this.stateHandler.getStateModel(VideoState::class.java)
    }

    /**
     * Task that is used to load/refresh a GIF
     */
    private val loadGifTask: ThreadUtils.WorkerTask = object : ThreadUtils.WorkerTask("AnimatedStickerGlLayer" + System.identityHashCode(null)) {

        @WorkerThread
        override fun run() {
            // The type is checked again on every run, so a changed asset switches between the GIF
            // reload and the parent refresh.
            checkType()
            if (isGif) {
                // Before GL setup there is no gifTexture to load into, so nothing happens here;
                // glSetup creates the texture later.
                if (isSetupDone) {
                    val gifTexture = gifTexture

                    val inputStream: InputStream? = try {
                        settings.currentAsset.imageSource.rawStream
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }

                    // A missing stream or texture turns the layer back into a plain sticker and
                    // refreshes it through the parent.
                    if (inputStream == null || gifTexture == null) {
                        isGif = false
                        super@AnimatedStickerGlLayer.refresh()
                    } else {
                        gifTexture.loadStream(inputStream)
                        // Sprite size follows the decoded GIF, so the layer is laid out to the
                        // GIF's frame dimensions.
                        spriteWidth = gifTexture.width
                        spriteHeight = gifTexture.height
                    }
                }
            } else {
                super@AnimatedStickerGlLayer.refresh()
            }
        }
    }

    /**
     * Only call after the GlSetup is done.
     */
    override fun afterGlSetupDone() {
        if (isGif) {
            refreshSync()
        } else {
            super.afterGlSetupDone()
        }
    }

    /**
     * Override the [glSetup] to setup the [gifTexture] GLTexture.
     */
    override fun glSetup(): Boolean {
        val setup = super.glSetup()
        checkType()
        if (isGif && setup) {
            val stream: InputStream? = try {
                settings.currentAsset.imageSource.rawStream
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            if (stream == null) {
                isGif = false
            } else {
                gifTexture = GifTexture().apply {
                    setFilter(GLES20.GL_LINEAR)
                    loadStream(stream)
                    spriteWidth = width
                    spriteHeight = height
                }
            }
            // On the GIF branch, both flags are set and true is returned whether or not the stream
            // opened.
            isCacheLoading = false
            isInitialTextureRendered = true
            return true
        }

        return setup
    }

    /**
     * Override the `onDraw` to render the Gif-Frame attached to the [gifTexture]
     *
     * @param requested the render request
     */
    @Throws(InterruptedException::class)
    override fun onDrawLayer(requested: RenderRequest) {
        if (isGif) {
            val currentTime = maxLong(
                videoState.presentationTime,
                0
            )
            val gifTexture = gifTexture
            // Negative times are clamped to 0 and then divided by 1,000,000, so 2,500,000,000
            // becomes 2500. The second argument is true while the video is not playing.
            gifTexture?.updateFrame(currentTime / 1000000, !videoState.isPlaying)
        }
        super.onDrawLayer(requested)
    }

    /**
     * Loads the GIF synchronously if the current asset is a GIF, otherwise refreshes as usual.
     */
    override fun refreshSync(): Boolean {
        return if (isGif) {
            // Runs the load task directly on the calling thread instead of handing it to the
            // worker.
            loadGifTask.run()
            true
        } else {
            super.refreshSync()
        }
    }

    /**
     * Check by the `ImageSource` if the loaded data is a gif-image
     */
    internal fun checkType() {
        isGif = settings.currentAsset.imageSource.imageFormat == ImageFileFormat.GIF
    }

    override var glTexture: BaseLayer
        get() = (if (isGif) {
            gifTexture
        } else null)
            ?: super.glTexture
        set(value) {
            super.glTexture = value
        }

    @SuppressLint("WrongThread")
    @AnyThread
    override fun refresh() {
        // Unlike refreshSync, this goes through the task's invoke rather than calling run inline.
        loadGifTask.invoke()
    }
}
