package export

import android.graphics.Bitmap
import android.opengl.GLES20
import render.surface.BaseLayer
import java.io.OutputStream
import kotlin.math.roundToInt
import programs.ColorShiftProgram as GlProgramPreparePNGData
import render.surface.GlFrameBufferTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import audio.UriStreams

class PngExportOperation(saveOperation: RoxSaveOperation) : ChunkOperation(saveOperation) {

    //<editor-fold desc="Lazy states">
    val showStateHolder = lazy { stateHandler.getStateModel(EditorShowState::class.java) }
    val showState: EditorShowState by showStateHolder

    val transformStateHolder = lazy { stateHandler.getStateModel(TransformSettings::class.java) }
    val transformSettings: TransformSettings by transformStateHolder

    val saveStateHolder = lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
    val saveState: EditorSaveState by saveStateHolder
    //</editor-fold>

    private var width = 0
    private var height = 0
    private val frameBufferHolder = LazyHolder(true) {
        GlFrameBufferTexture().also {
            it.setFilter(GLES20.GL_NEAREST)
        }
    }
    private val prepareTexture: GlFrameBufferTexture by frameBufferHolder

    private val rendererHolder = LazyHolder(true) { GlProgramPreparePNGData() }
    private val colorShiftGlProgram: GlProgramPreparePNGData by rendererHolder

    private var outputStream: OutputStream? = null

    override fun processChunk(iterationStep: Int): ChunkPhase {
        val bounds = transformSettings.getCropRect(MultiRect.obtain()).let { bounds ->
            val tile = requestTile(bounds)
            bounds.recycle()
            // On a null tile the chunk returns INIT_PHASE before drawing or writing anything. The
            // obtained rect gets recycle() before that return, so it is handled whether or not a tile
            // came back.
            tile ?: return ChunkPhase.INIT_PHASE
        }


        // ---------- DRAW -----------------------------------------------------------------------
        updatePreviewTexture(bounds)

        // ---------- SAVE -----------------------------------------------------------------------
        with(prepareTexture) {
            changeSize(this@PngExportOperation.width, this@PngExportOperation.height)
            // Any exception while drawing is printed and rethrown, and stopRecording() in finally
            // always runs, so no bitmap is written from an incomplete texture.
            try {
                startRecording(true, 0)

                with(colorShiftGlProgram) {
                    useProgram()

                    setUniformImage(bounds)

                    draw()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                throw e
            } finally {
                stopRecording()
            }
        }

        // The stream is set only when saveState.outputUri is non-null; otherwise the texture is still
        // drawn but no file is written. The use block closes the stream after this chunk.
        outputStream?.use {
            // Flush and save the output file
            Bitmap.createBitmap(
                prepareTexture.pixelBuffer.readPixels(),
                width, height,
                Bitmap.Config.ARGB_8888
            ).apply {
                // PNG is lossless, so Android ignores the quality argument.
                compress(Bitmap.CompressFormat.PNG, 100, it)
            }.apply {
                // Frees the pixel memory once the PNG is written; the bitmap must not be used
                // after this.
                recycle()
            }
        }

        // The whole image is written in one pass, so a single successful chunk finishes the
        // export.
        return ChunkPhase.DONE
    }

    override fun startChunkBench() {}
    override fun interruptChunkBench() {}

    override fun startExport() {
        showState.fillCropRect(MultiRect.obtain())
            .let {
                val copy = MultiRect.obtainFitted(
                    it.width.toDouble(),
                    it.height.toDouble(),
                    it.width.toDouble().coerceAtMost(BaseLayer.maxTextureSize().toDouble()),
                    it.height.toDouble().coerceAtMost(BaseLayer.maxTextureSize().toDouble())
                )

                // A size from a locked aspect takes priority. Otherwise the rounded rect sides are used, e.g.
                // 1280.6 x 720.4 gives 1281 x 720.
                if (transformSettings.aspectConfig.isLocked) {
                    width = transformSettings.aspectConfig.width
                    height = transformSettings.aspectConfig.height
                } else {
                    width = copy.width.roundToInt()
                    height = copy.height.roundToInt()
                }

                copy.recycle()
                it.recycle()
            }

        saveState.outputUri?.let {
            outputStream = UriStreams.openOutputStream(it)
        }
    }

    override fun finishingExport() {
        outputStream = null
    }

}
