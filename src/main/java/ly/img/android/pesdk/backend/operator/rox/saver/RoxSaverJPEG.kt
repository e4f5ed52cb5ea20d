/*
 * Renders the cropped, scaled editor image into JPEG output, either in one pass for tiny images or
 * tile by tile through a native encoder. startExport sizes the tiles from memory and texture
 * limits, and for large images it writes the encoder header with transferred exif data into the
 * output stream. processChunk is then called per tile index: it renders the tile, draws a preview,
 * and streams the tile's pixels to the encoder. finishingExport completes the file, either by
 * appending the trailer or by copying a temporary JPEG into the output with exif data. The output
 * stream, tile geometry and scale are fields shared across these steps, so startExport must run
 * first.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import android.opengl.GLES20

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream

import kotlin.math.ceil
import kotlin.math.roundToInt

import ly.img.android.pesdk.backend.decoder.Decoder
import ly.img.android.pesdk.backend.exif.modes.ExifMode
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation

import image.codec.ExifWriter
import render.surface.GlFrameBufferTexture as GlTexture
import render.surface.BaseLayer
import gl.quad.GlRect as GlQuad
import programs.ColorShiftProgram
import programs.GlProgramShapeDraw as ShapeDrawProgram
import app.layout.UriUtils
import export.ChunkOperation
import export.ChunkOperation.ChunkPhase
import export.ChunkOperation.LazyHolder
import audio.UriStreams
import app.view.ViewUtils
import gl.GlErrorCheck

class RoxSaverJPEG(saveOperation: RoxSaveOperation) : ChunkOperation(saveOperation) {
  private val transformSettingsState: Lazy<TransformSettings> = lazy { this.stateHandler.getStateModel(TransformSettings::class.java) }

  private val photoSaveSettingsState: Lazy<PhotoEditorSaveSettings> = lazy { this.stateHandler.getStateModel(PhotoEditorSaveSettings::class.java) }

  private val editorSaveState: Lazy<EditorSaveState> = lazy { this.stateHandler.getStateModel(EditorSaveState::class.java) }

  private val progressStateLazy: Lazy<ProgressState> = lazy { this.stateHandler.getStateModel(ProgressState::class.java) }

  private val editorShowState: Lazy<EditorShowState> = lazy { this.stateHandler.getStateModel(EditorShowState::class.java) }

  private val loadSettingsState: Lazy<LoadSettings> = lazy { this.stateHandler.getStateModel(LoadSettings::class.java) }

  /**
   * Crop region in source coordinates; tiles are laid out from its top-left corner.
   */
  private lateinit var cropRect: MultiRect

  private var jpegQuality: Int = 0

  private val prepareTexture: GlTexture by LazyHolder(true) { GlTexture().apply {
    setFilter(9728)
  }}

  private val previewChunkRect: GlQuad by LazyHolder(true) { GlQuad() }

  private val previewTexture: GlTexture by LazyHolder(true) { GlTexture().apply {
    setFilter(9729)
  }}

  private val colorShiftGlProgram: ColorShiftProgram by LazyHolder(true) { ColorShiftProgram() }

  private val shapeDraw: ShapeDrawProgram by LazyHolder(true) { ShapeDrawProgram() }

  private lateinit var outputStream: OutputStream

  /**
   * Scratch buffer handed to every native call (header, tile read and trailer).
   */
  private val buffer: ByteArray = ByteArray(8192)

  /**
   * Source pixels per output pixel; getChunkRect multiplies tile sizes by it.
   */
  private var scale: Float = 1.0F

  private var chunkCount: Int = 0

  private var tileWidth: Int = 0

  private var tileHeight: Int = 0

  private var tileColumns: Int = 0

  private var tileRows: Int = 0

  private var isSmallImage: Boolean = false

  private var tempFile: File? = null

  private var imageWidth: Int = 0

  private var imageHeight: Int = 0

  val transformSettings: TransformSettings
    get() = this.transformSettingsState.value

  val photoEditorSaveSettings: PhotoEditorSaveSettings
    get() = this.photoSaveSettingsState.value

  val saveState: EditorSaveState
    get() = this.editorSaveState.value

  val progressState: ProgressState
    get() = this.progressStateLazy.value

  val showState: EditorShowState
    get() = this.editorShowState.value

  val loadSettings: LoadSettings
    get() = this.loadSettingsState.value

  override fun startExport() {
    ensureLoaded()
    this.cropRect = this.transformSettings.obtainCropRect()
    val availMem: Long = ViewUtils.availableMemory() / 5
    val maxSize: Long = BaseLayer.maxTextureSize().toLong()
    // Half the side of a square holding half the max texture area; for a max size of 4096 this is
    // floor(2896.3)/2 = 1448.
    val maxExportSize: Double = Math.floor(Math.sqrt(maxSize * maxSize / 2.0)) / 2.0
    this.jpegQuality = this.photoEditorSaveSettings.jpegQuality
    if (!this.transformSettings.getExportSize().isZero) {
      this.imageWidth = this.transformSettings.getExportSize().width
      this.imageHeight = this.transformSettings.getExportSize().height
      // E.g. a crop 3000 wide exported at 1500 gives scale 2.0, so each output tile samples twice
      // its size from the source.
      this.scale = this.cropRect.getWidth().roundToInt().toFloat() / this.imageWidth
    } else {
      this.imageWidth = this.cropRect.getWidth().roundToInt()
      this.imageHeight = this.cropRect.getHeight().roundToInt()
      this.scale = 1.0F
    }

    // Images below 64px on a side are encoded in a single pass through Bitmap.compress.
    this.isSmallImage = !(this.imageWidth >= 64 && this.imageHeight >= 64)

    if (this.isSmallImage) {
      this.tileColumns = 1
      this.tileRows = 1
      this.tileWidth = this.imageWidth
      this.tileHeight = this.imageHeight
    } else {
      // Columns come only from width against maxExportSize and are never fewer than 3; e.g. width
      // 4000 with limit 1448 gives ceil(2.76) = 3.
      this.tileColumns = Math.ceil(this.imageWidth / maxExportSize).toInt().coerceAtLeast(3)
      // Rows come from the whole image's 4-byte-per-pixel size against the budget, again at least
      // 3; e.g. 4000x3000 with a 200,000,000 budget gives ceil(0.24), raised to 3.
      this.tileRows = Math.ceil(this.imageWidth * this.imageHeight * 4.0 / availMem).toInt().coerceAtLeast(3)
      this.tileHeight = ceil(this.imageHeight.toFloat() / this.tileRows).toInt()
      // Widths divisible by 8 only round tile height up to a multiple of 8; e.g. 1000 stays 1000.
      if (this.imageWidth % 8 == 0) {
        this.tileWidth = ceil(this.imageWidth.toFloat() / this.tileColumns).toInt()
        this.tileHeight = (8 - this.tileHeight % 8) % 8 + this.tileHeight
      } else {
        this.tileWidth = ceil(this.imageWidth.toFloat() / this.tileColumns).toInt()
        // Otherwise tile height is rounded up to a multiple of 64; e.g. 1000 has remainder 40, so
        // it becomes 1024.
        this.tileHeight = (64 - this.tileHeight % 64) % 64 + this.tileHeight
        // If rounding pushed past the texture limit, one 64-row block is removed so the height
        // stays a multiple of 64.
        if (this.tileHeight > maxExportSize) {
          this.tileHeight -= 64
        }

        // After rounding, the row count is recomputed from the new height; e.g. 3 rows of 1024
        // give 3072, not 3000, so rows become ceil(3000/1024) = 3.
        if (this.tileRows * this.tileHeight != this.imageHeight) {
          this.tileRows = ceil(this.imageHeight.toFloat() / this.tileHeight).toInt()
        }
      }
    }

    // Total tile count, used for progress and to detect the final tile.
    this.chunkCount = this.tileRows * this.tileColumns
    if (this.isSmallImage) {
      // The small-image path writes the compressed JPEG here and copies it out with exif data in
      // finishingExport.
      this.tempFile = createTempFile()
      this.outputStream = FileOutputStream(this.tempFile)
    } else {
      // The native encoder writes the JPEG header into a temporary file first,
      // then it is copied with the source's exif data into the real output.
      val tempFile: File = createTempFile()
      FileOutputStream(tempFile).use { out ->
        this.writeHeader(out, this.buffer, this.imageWidth, this.imageHeight, this.tileWidth, this.tileHeight, this.jpegQuality)
      }

      FileInputStream(tempFile).use { headerInput ->
        val exifMode: ExifMode = this.photoEditorSaveSettings.exifMode
        // The orientation tag is forced to 1 before exif data is transferred.
        exifMode.putTag(ExifWriter.ExifTag.ORIENTATION, 1.toShort())
        // The real output stays open after startExport; processChunk and finishingExport write
        // into it.
        this.outputStream = UriStreams.openOutputStream(this.saveState.outputUri!!) ?: return
        Decoder.getInputStream(this.loadSettings.source).use { sourceInput ->
          exifMode.transferExif(sourceInput, headerInput, this.outputStream, false)
        }

        this.loadSettings.source?.let { UriUtils.release(it) }
      }

      // The header file is only needed while its bytes are copied, so it is removed here.
      tempFile.delete()
    }

  }

  /**
   * Returns INIT_PHASE when no tile is available yet, PROCESSING for intermediate tiles, and DONE
   * after the last tile or the single small-image pass.
   */
  override fun processChunk(iterationStep: Int): ChunkPhase {
    val fullRect: MultiRect = this.getChunkRect(iterationStep)
    val chunk: BaseLayer? = this.requestTile(fullRect, this.scale)
    val previewQuad: GlQuad = this.previewChunkRect
    // The rect is sorted before it shapes the preview quad, then recycled; it must not be used
    // after recycle.
    fullRect.sort()
    previewQuad.setShape(fullRect, null, this.cropRect)
    fullRect.recycle()
    val result: ChunkPhase
    if (chunk == null) {
      result = ChunkPhase.INIT_PHASE
    } else {
      var texture: GlTexture
      if (this.isSmallImage) {
        texture = this.prepareTexture
        // The whole image is drawn at its full output size, so one pass produces the complete
        // result.
        texture.changeSize(this.imageWidth, this.imageHeight); texture.use(true) { chunk.drawFrame(this.imageWidth, this.imageHeight) }
        val bitmap: Bitmap = this.prepareTexture.toBitmap()
        bitmap.compress(Bitmap.CompressFormat.JPEG, this.jpegQuality, this.outputStream)
        result = ChunkPhase.DONE
      } else {
        texture = this.prepareTexture
        texture.changeSize(this.tileWidth, this.tileHeight)

        try {
          // A drawing failure is printed and rethrown, so no tile is written from an incomplete
          // texture. stopRecord still runs so the texture is not left recording.
          texture.startRecording(true, 0)
          val shiftProgram: ColorShiftProgram = this.colorShiftGlProgram
          shiftProgram.useProgram()
          shiftProgram.setUniformImage(chunk)
          shiftProgram.draw()
        } catch (e: Exception) {
          e.printStackTrace()
          throw e
        } finally {
          texture.stopRecording()
        }

        // Preview drawing failures are printed and swallowed, so a broken preview never stops the
        // export.
        texture = this.previewTexture
        // The preview texture matches the editor canvas, with the quad placing this tile relative
        // to the crop rect.
        texture.changeSize(this.showState.canvasWidth, this.showState.canvasHeight)

        try {
          texture.startRecording(false, 0)
          val quad: GlQuad = this.previewChunkRect
          val shapeProgram: ShapeDrawProgram = this.shapeDraw
          quad.enable(shapeProgram)
          shapeProgram.setTexture(chunk)
          quad.draw()
          quad.disable()
        } catch (e: Exception) {
          e.printStackTrace()
        } finally {
          texture.stopRecording()
        }

        // Progress is reported one-based: after step 0 of 9, it shows 1 of 9.
        this.progressState.reportExportProgress(0, this.chunkCount, iterationStep + 1)
        this.updatePreviewTexture(this.previewTexture)
        val readTexture: GlTexture = this.prepareTexture
        // The tile's framebuffer is bound so the native reader takes pixels from the
        // colour-shifted tile.
        GLES20.glBindFramebuffer(36160, readTexture.frameBufferHandle)
        readTexture.pixelBuffer.begin(readTexture.width, readTexture.height)
        // Waits for all queued GL drawing to finish before the native code reads the pixels.
        GLES20.glFinish()
        this.readChunkInSwappedOrder(this.outputStream, this.buffer)
        GlErrorCheck.check()
        // Unbinding and ending the pixel buffer only after the read keeps the source intact while
        // bytes are copied.
        GLES20.glBindFramebuffer(36160, 0)
        readTexture.pixelBuffer.end()
        // Tiles run in row-major order, so the index chunkCount - 1 is the bottom-right tile.
        if (iterationStep >= this.chunkCount - 1) {
          result = ChunkPhase.DONE
        } else {
          result = ChunkPhase.PROCESSING
        }
      }
    }

    return result
  }

  override fun startChunkBench() {
  }

  override fun interruptChunkBench() {
  }

  override fun finishingExport() {
    if (this.isSmallImage) {
      // The temporary stream is closed first so that the JPEG file is complete before it is read
      // back.
      this.outputStream.close()
      val exifMode: ExifMode = this.photoEditorSaveSettings.exifMode
      exifMode.putTag(ExifWriter.ExifTag.ORIENTATION, 1.toShort())
      UriStreams.openOutputStream(this.saveState.outputUri!!).use { exportOutput ->
        FileInputStream(this.tempFile).use { imageInput ->
          Decoder.getInputStream(this.loadSettings.source).use { sourceInput ->
            exifMode.transferExif(sourceInput, imageInput, exportOutput, true)
          }
        }
      }

      this.loadSettings.source?.let { UriUtils.release(it) }
      this.tempFile?.delete()
    } else {
      // The large path appends the encoder's trailer after the last tile, then flushes and closes
      // the output.
      this.writeEOF(this.outputStream, this.buffer)
      this.outputStream.flush()
      this.outputStream.close()
    }

  }

  /**
   * Maps a tile index to its source-space rect in row-major order; e.g. with 3 columns, step 4 is
   * column 1, row 1.
   */
  fun getChunkRect(iterationStep: Int): MultiRect {
    val column: Int = iterationStep % this.tileColumns
    val row: Int = iterationStep / this.tileColumns
    val chunkWidth: Float = this.tileWidth.toFloat() * this.scale
    val chunkHeight: Float = this.tileHeight.toFloat() * this.scale
    val left: Float = this.cropRect.getLeft() + column.toFloat() * chunkWidth
    val top: Float = this.cropRect.getTop() + row.toFloat() * chunkHeight
    return MultiRect.obtainRect(left, top, left + chunkWidth, top + chunkHeight)
  }

  /**
   * With 3 columns this is true for steps 2, 5 and 8.
   */
  fun isLastChunkInRow(iterationStep: Int): Boolean {
    return iterationStep % this.tileColumns == this.tileColumns - 1
  }

  private external fun writeHeader(outputStream: OutputStream, buffer: ByteArray, width: Int, height: Int, tileWidth: Int, tileHeight: Int, quality: Int)

  private external fun readChunkInSwappedOrder(outputStream: OutputStream, buffer: ByteArray)

  private external fun writeEOF(outputStream: OutputStream, buffer: ByteArray)

  companion object {
    // Loads the native JPEG encoder once, on first use.
    private val nativeLibrary: Lazy<Unit> = lazy { System.loadLibrary("native-jpeg") }

    private fun ensureLoaded() {
      // Reading the lazy value loads the library on the first call only; startExport calls this
      // before any native method.
      nativeLibrary.value
    }
  }
}
