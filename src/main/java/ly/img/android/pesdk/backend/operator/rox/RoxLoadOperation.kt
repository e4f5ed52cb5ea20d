/*
 * Turns the editor's load source into the first GL texture of the render chain and keeps a small
 * square preview texture filled alongside it. glSetup creates the tile texture and the preview
 * texture once, then calls loadSource. Based on the load state, loadSource loads the image, a
 * broken-file placeholder, or nothing for a video. doOperation either returns a ready source
 * texture as it is or draws the requested region from the tile texture into a new frame buffer. It
 * flags the result incomplete or dirty while tile data is missing, and needsRefresh with
 * imageReady makes it report the source preloaded once per load.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.net.Uri
import android.opengl.GLES20
import app.sdkcore.R
import events.SourceAnnotation
import gl.quad.GlRect
import gl.quad.GlResource
import androidx.annotation.WorkerThread
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import render.surface.BaseLayer
import render.surface.GlFrameBufferTexture
import render.surface.TileTexture
import request.RenderRequest
import kotlin.math.min
import kotlin.math.roundToInt

open class RoxLoadOperation : RoxGlOperation() {

    private val loadStateProperty = lazy { stateHandler.getStateModel(LoadState::class.java) }

    companion object {
        /**
         * Held in the companion object, so one preview texture is shared by all instances; glSetup
         * replaces it when it creates a tile texture.
         */
        private val previewTextureKey = GlResource.Delegate<GlFrameBufferTexture?> { null }
        var previewTexture: GlFrameBufferTexture? by previewTextureKey
    }

    /**
     * Set when a pass returned a ready source texture; the next pass that falls back to the tile
     * texture clears it and recomputes imageReady.
     */
    var previewRendered = false
    /**
     * URI of the last loaded source; loadSource does nothing while it is unchanged.
     */
    private var sourceUri: Uri? = null
    /**
     * Created in glSetup; doOperation reads it without an initialization check, so glSetup must
     * run first.
     */
    private lateinit var sourceTileTexture: TileTexture

    /**
     * contains `true` if the load operation was released
     */
    private var released = false

    /**
     * `true` while the loaded source is a still image and not a video.
     */
    private var imageReady = false

    override fun doOperation(requested: RenderRequest): BaseLayer? {

        val sourceTexture = sourceTextureAsRequestedOrNull(requested)
        if (sourceTexture != null) {
            previewRendered = true

            if (requested.isPreviewMode) {
                previewTexture?.let { texture ->
                    val rectForFrame = MultiRect.obtainInt(0, 0, requested.width, requested.height)
                    val sizeTarget = min(rectForFrame.width, rectForFrame.height)
                    rectForFrame.setSize(sizeTarget, sizeTarget, null)

                    texture.draw(sourceTexture, rectForFrame, requested.width, requested.height)
                    rectForFrame.recycle()
                }
            }
            return sourceTexture
        } else {
            // Final, non-preview renders are marked incomplete unless a still image is loaded.
            if (!requested.isPreviewMode && !this.imageReady) {
                flagAsIncomplete()
            }

            if (previewRendered) {
                previewRendered = false
                this.imageReady = sourceTileTexture.isReady && loadState.sourceState == LoadState.SourceType.IMAGE
            }

            if (!requested.isPreviewMode) {
                if (!sourceTileTexture.isReady) loadSource()
            } else {
                if (released) released = false
            }

        }

        val renderedTexture = GlFrameBufferTexture.Factory.create(requested.width, requested.height)
        renderedTexture.setFilter(GLES20.GL_LINEAR)
        // Passes true only for non-preview renders; a false result means tile data was missing, so
        // the frame is marked incomplete.
        val isModelLoaded = sourceTileTexture.drawRegion(requested.region, renderedTexture, !requested.isPreviewMode)
        if (!isModelLoaded) {
            flagAsIncomplete()
        } else if (needsRefresh && imageReady) {
            needsRefresh = false
            loadState.reportSourcePreloaded()
        }

        if (requested.isPreviewMode) {
            previewTexture?.let { texture ->
                val rectForFrame = MultiRect.obtainRect(requested.region)
                val sizeTarget = min(rectForFrame.width, rectForFrame.height)
                rectForFrame.setSize(sizeTarget, sizeTarget, null)
                sourceTileTexture.drawRegion(rectForFrame, texture, false)
                rectForFrame.recycle()
            }
        }

        // While caching is off, every pass marks the operation dirty; loadSource turns caching on
        // for images.
        if (canCache == false) {
            flagAsDirty()
        }
        return renderedTexture
    }

    private val previewShapeProperty = GlResource.Delegate { GlRect() }
    val previewShape: GlRect by previewShapeProperty

    override fun glSetup(): Boolean {
        var isGlCompatible = false

        // Runs only on the first setup; later calls reuse the existing tile and preview textures.
        if (!::sourceTileTexture.isInitialized) {
            val tileTexture = TileTexture()
            sourceTileTexture = tileTexture
            tileTexture.setOnChangeListener {
                // Tile changes during an export do not mark the operation dirty.
                if (!saveState.isExporting) {
                    flagAsDirty()
                }
            }

            val defaultSize = 72f
            // A square of 72 units scaled by density, e.g. 144x144 pixels at density 2.
            previewTexture = GlFrameBufferTexture(
                (uiDensity * defaultSize).roundToInt(),
                (defaultSize * uiDensity).roundToInt()
            ).also {
                it.setFilter(GLES20.GL_LINEAR)
            }
        }

        // Setup reports success only once the source is known.
        if (loadState.isSourceKnown) {
            loadSource()
            isGlCompatible = true
        }

        return isGlCompatible
    }

    /**
     * (Re)loads the source into the tile texture according to the current [loadState].
     */
    @WorkerThread
    @SourceAnnotation("EditorShowState.IMAGE_RECT", doInitCall = false, ignoreReverts = true)
    open fun loadSource() {
        if (!::sourceTileTexture.isInitialized) return
        val newUri = loadSettings.source
        // Also returns when both the old and the new URI are null.
        if (sourceUri == newUri) return
        sourceUri = newUri
        when (loadState.sourceState) {
            LoadState.SourceType.BROKEN -> {
                sourceTileTexture.setSource(
                    ImageSource.create(R.drawable.imgly_broken_or_missing_file),
                    delayUpdate = false
                )
            }
            // Nothing is loaded into the tile texture for a video; imageReady turns false, so
            // non-preview passes that fall back to tiles are flagged incomplete.
            LoadState.SourceType.VIDEO -> this.imageReady = false
            else -> {
                imageReady = true
                sourceTileTexture.setSource(
                    ImageSource.create(loadSettings.source).apply { fixExifRotation() },
                    delayUpdate = saveState.isExporting
                )
                canCache = true
            }
        }
        // Set for every source type, so the next complete draw of an image reports it preloaded.
        needsRefresh = true
    }

    var needsRefresh = true

    /**
     * These state models are resolved from stateHandler on first access.
     */
    val loadState: LoadState by loadStateProperty
    private val loadSettingsProperty = lazy { stateHandler.getStateModel(LoadSettings::class.java) }
    val loadSettings: LoadSettings by loadSettingsProperty
    private val saveStateProperty = lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
    val saveState: EditorSaveState by saveStateProperty

    override fun onRelease() {
        super.onRelease()
        // The next preview pass clears released; clearing sourceUri makes the next loadSource
        // reload even an unchanged URI.
        released = true
        sourceUri = null
    }

    override fun getEstimatedMemoryConsumptionFactor() = 1f

}
