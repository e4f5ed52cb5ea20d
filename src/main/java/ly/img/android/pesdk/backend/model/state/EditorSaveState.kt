package ly.img.android.pesdk.backend.model.state

import android.app.Activity
import android.content.Context
import android.net.Uri
import annotations.ConstantsHolder
import app.editor.types.ExportFormat
import app.editor.types.OutputType
import app.layout.recursiveClassArrayLoad
import app.layout.DebugLog
import app.layout.GalleryExporter
import render.Operation
import render.OperationChain
import app.sdkcore.SdkContext
import app.sdkcore.DrawableIds
import app.sdkcore.ProductType
import export.ChunkOperation
import gl.quad.GlResource
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import java.io.File
import java.io.IOException

class EditorSaveState : ImglyState() {

    @ConstantsHolder
    object SaveEvents {
        const val LOG_TAG = "EditorSaveState"

        /**
         * Sent when the export has started.
         */
        const val EXPORT_START_EVENT = "$LOG_TAG.EXPORT_START"

        /**
         * Sent when the export is done.
         */
        const val EXPORT_DONE_EVENT = "$LOG_TAG.EXPORT_DONE"


        /**
         * Sent when the export has started in the background.
         */
        const val EXPORT_START_IN_BACKGROUND_EVENT = "$LOG_TAG.EXPORT_START_IN_BACKGROUND"
    }

    /**
     * Backing field for editorState.
     */
    private var modelState: ChunkOperation? = null

    /**
     * Volatile because the render loop on the GL thread polls this flag, which is cleared from
     * another thread.
     */
    @Volatile
    private var exporting = false

    private var exportCallback: ExportCallback? = null


    /**
     * Get the current export [Uri] or null if the url is not set yet.
     */
    var outputUri: Uri? = null


    /**
     * Starts at AUTO, so the first resolveFormat read runs automatic resolution without consulting
     * SaveSettings.
     */
    private var cachedFormat: ExportFormat? = ExportFormat.AUTO


    /**
     * @suppress
     */
    var editorState: ChunkOperation?
        get() = modelState
        set(value) {
            modelState = value
        }

    /**
     * The [ExportFormat] which should be used on export.
     */
    val resolveFormat: ExportFormat
        get() {
            // A cached value wins; SaveSettings is read only when the cache is null, as after
            // resetOutput.
            var format: ExportFormat = cachedFormat ?: getStateModel(SaveSettings::class).exportFormat

            if (format == ExportFormat.AUTO) {
                val loadState = getStateModel(LoadState::class.java)
                // Any source that is not an image resolves to MP4.
                if (loadState.sourceState != LoadState.SourceType.IMAGE) {
                    format = ExportFormat.VIDEO_MP4
                } else {
                    val imageSource = loadState.imageSource
                    // PNG and GIF sources keep a lossless format; all other image formats, or a
                    // missing source, give JPEG.
                    when (imageSource?.imageFormat ?: ImageFileFormat.UNSUPPORTED) {
                        ImageFileFormat.PNG, ImageFileFormat.GIF -> {
                            format = ExportFormat.IMAGE_PNG
                        }

                        else -> {
                            format = ExportFormat.IMAGE_JPEG
                        }
                    }
                }

                val showState = getStateModel(EditorShowState::class)
                // Applied last, so it overrides the choices above, including MP4.
                if (showState.hasTransparency) {
                    format = ExportFormat.IMAGE_PNG
                }
            }
            // The resolved format is kept until resetOutput, so later reads return it even if
            // settings change.
            cachedFormat = format
            return format
        }

    fun hasModifications(excludeTrim: Boolean): Boolean {
        // Settings are checked by class name; every check runs, no short-circuit.
        var hasChanges = hasChangesByName("ly.img.android.pesdk.backend.model.state.TransformSettings") or
                hasChangesByName("ly.img.android.pesdk.backend.model.state.FilterSettings") or
                hasChangesByName("ly.img.android.pesdk.backend.model.state.FocusSettings") or
                hasChangesByName("ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings") or
                hasChangesByName("ly.img.android.pesdk.backend.model.state.AudioOverlaySettings") or
                hasChangesByName("ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings")


        // Video composition counts only for the VESDK product.
        if (getProduct() == ProductType.VESDK) {
            hasChanges = hasChanges or hasChangesByName("ly.img.android.pesdk.backend.model.state.VideoCompositionSettings")
        }


        if (!excludeTrim) {
            hasChanges = hasChanges or hasChangesByName("ly.img.android.pesdk.backend.model.state.TrimSettings")
        }
        // Layer list changes always count, whatever excludeTrim is.
        return hasChanges or hasChangesByClass(LayerListSettings::class.java)
    }

    /**
     * After calling the export function, this function needs to be called when the export is finished.
     */
    fun finishExport() {
        // Source and output Uri are read now on the calling thread; the callback runs later on the
        // main thread and is cleared after one delivery.
        if (exportCallback != null) {
            val loadSettings = getStateModel(LoadSettings::class.java)
            val sourceUri = loadSettings.source
            val outputUri = this.outputUri
            val stateHandler = stateHandler
            ThreadUtils.runOnMainThread(object : ThreadUtils.MainThreadRunnable() {
                override fun run() {
                    val callback = exportCallback
                    callback?.onExportFinished(stateHandler, sourceUri, outputUri)
                    exportCallback = null
                }
            })
        }
        // Clearing this ends the render loop in startRendering.
        exporting = false
        val uri = outputUri
        // Gallery publishing happens only for GALLERY_URI and only once an output Uri exists.
        if (getStateModel(SaveSettings::class).outputType == OutputType.GALLERY_URI && uri != null) {
            GalleryExporter.publishToGallery(uri)
        }
        dispatchEvent(SaveEvents.EXPORT_DONE_EVENT)
    }

    /**
     * Call this function when the exporter is started.
     */
    fun startExport() {
        exporting = true
        dispatchEvent(SaveEvents.EXPORT_START_EVENT)
        dispatchEvent(SaveEvents.EXPORT_START_IN_BACKGROUND_EVENT)
    }

    /**
     * The operation classes used to render the export.
     */
    val operationClasses: Array<Class<out Operation>>
        get() = recursiveClassArrayLoad(DrawableIds.array.operation_classes, Operation::class.java)

    /**
     * Create a new unique file URI.
     * internal use only
     * @throws IOException
     */
    @Deprecated("internal use only")
    @Throws(IOException::class)
    fun createOutputUri() {
        // Clears the cached format first, so resolveFormat below is recomputed for this export.
        resetOutput()
        val saveSettings = getStateModel(SaveSettings::class)
        when (saveSettings.outputType) {
            // IOException from creating the temp file propagates to the caller.
            OutputType.TEMP -> {
                val resolveFormat = resolveFormat
                outputUri = Uri.fromFile(
                    File.createTempFile(
                        "imgly_",
                        resolveFormat.fileExtension
                    )
                )
            }

            OutputType.USER_URI -> {
                outputUri = saveSettings.outputUri
            }

            OutputType.GALLERY_URI -> {
                val context: Context = SdkContext.getContext()
                val resolveFormat = resolveFormat
                // An unset folder becomes an empty name; an unset output name falls back to the
                // current time in milliseconds.
                val dirName: String = saveSettings.outputFolder ?: ""
                val baseName: String =
                    SaveSettings.nameFormatter.invoke(
                         saveSettings.outputName ?: System.currentTimeMillis().toString()
                      )

                outputUri = GalleryExporter.createGalleryUri(context, resolveFormat, dirName, baseName)
            }

            else -> {}
        }
    }

    fun exportToFile(activity: Activity, onError: () -> Unit = {}, onSuccess: () -> Unit) {
        resetOutput()
        val saveSettings = getStateModel(SaveSettings::class)

        // onSuccess runs only after outputUri has been assigned.
        when (saveSettings.outputType) {
            OutputType.TEMP -> {
                val fileExtension = resolveFormat.fileExtension
                try {
                    outputUri = Uri.fromFile(File.createTempFile("imgly_", fileExtension))
                    onSuccess()
                } catch (e: IOException) {
                    e.printStackTrace()
                    onError()
                }
            }

            OutputType.USER_URI -> {
                outputUri = saveSettings.outputUri
                onSuccess()
            }

            OutputType.GALLERY_URI -> {
                val resolveFormat = resolveFormat
                val dirName: String = saveSettings.outputFolder ?: ""
                val baseName: String =
                    SaveSettings.nameFormatter.invoke(
                        saveSettings.outputName ?: System.currentTimeMillis().toString()
                    )

                // The Uri arrives asynchronously; a null result calls onError instead of
                // onSuccess.
                GalleryExporter.requestGalleryUri(activity, resolveFormat, dirName, baseName) {
                    outputUri = it

                    if (outputUri == null) {
                        onError()
                    } else {
                        onSuccess()
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Reset the cached data. After calling this method, the next export will look for the correct export format and create a new output file.
     */
    fun resetOutput() {
        outputUri = null
        cachedFormat = null
    }

    /**
     * Render a result for export.
     *
     * @param context   the context used to create a new [StateHandler] if none is attached
     * @param callback  will be called after all renderer steps are done. The first parameter is a [StateHandler] which contains the loaded image options. The second parameter is the source [Uri].
     * @param onGlReady optional progress listener
     */
    fun startRendering(
        context: Context?,
        callback: ExportCallback,
        onGlReady: ProgressState.ProgressListener?
    ) {
        exporting = true
        dispatchEvent(SaveEvents.EXPORT_START_EVENT)

        val showState = getStateModel(EditorShowState::class.java)

        // With a live GL surface the callback is stored and delivered by finishExport; otherwise
        // rendering runs headless on the GL thread.
        val gl = showState.glGround
        if (gl != null) {
            this.exportCallback = callback;
            if (onGlReady != null) {
                getStateModel(ProgressState::class.java)
                    .setProgressListener(onGlReady)
            }
            getStateModel(ProgressState::class.java).startExport()
            gl.allowBackgroundRender()
        } else {
            // The headless path delivers its callback directly, so finishExport must not deliver
            // it again.
            exportCallback = null
            // Released again after the callback has been delivered.
            ThreadUtils.lockRenderThread()
            GlResource.runOnGlThread(Runnable {
                // Uses the attached StateHandler, or builds one from the settings if none is
                // attached.
                val stateHandler = stateHandler ?: StateHandler(context, settingsHolder as SettingsList)
                val loadState = stateHandler[LoadState::class]
                loadState.loadSource()

                stateHandler[EditorShowState::class]
                    .setCanvasSize(0, 0, 1000, 1000)

                val renderer = OperationChain(stateHandler, true)
                renderer.setForExportVarargs(*operationClasses)

                if (onGlReady != null) {
                    stateHandler[ProgressState::class]
                        .setProgressListener(onGlReady)
                }
                val progressState = stateHandler[ProgressState::class]

                progressState.startExport()
                DebugLog.debug("Renderer", "start rendering")
                // Renders at least one frame and repeats until isExporting turns false.
                do {
                    DebugLog.debug("Renderer", "render frame")
                    renderer.render(false)
                    DebugLog.debug("Renderer", "after render frame")
                } while (isExporting)
                DebugLog.debug("Renderer", "render done")

                // Get the source Uri
                val sourceUri: Uri? =
                    stateHandler[LoadSettings::class].source
                // Read after the render loop, so it reflects any Uri assigned during export.
                val outputUri: Uri? = outputUri

                // Deliver the result with the [StateHandler], source and output Uri on the main thread.
                ThreadUtils.runOnMainThread(object :
                    ThreadUtils.MainThreadRunnable() {
                    override fun run() {
                        callback.onExportFinished(
                            stateHandler, sourceUri, outputUri
                        )
                        ThreadUtils.unlockRenderThread()
                    }
                })
            })
        }
    }

    /**
     * Adapts a plain lambda to ExportCallback; the context defaults to the application context.
     */
    fun renderWithContext(context: Context? = SdkContext.getContext(),
            callback: (StateHandler, Uri?, Uri?) -> Unit,
    ) {
        startRendering(context, ExportCallback {
            stateHandler, sourceUri, outputUri ->
            callback(stateHandler, sourceUri, outputUri)
        }, null)
    }

    /**
     * Render a result for export.
     *
     * @param callback will be called on finish. The first parameter is a [StateHandler] which contains the loaded image options. The second parameter is the source [Uri].
     */
    fun renderWithAppContext(callback: ExportCallback) {
        startRendering(SdkContext.getContext(), callback, null)
    }

    /**
     * Declared as a fun interface so callers can pass a lambda.
     */
    fun interface ExportCallback {
        fun onExportFinished(stateHandler: StateHandler, sourceUri: Uri?, outputUri: Uri?)
    }

    var isExporting: Boolean
        /**
         * Returns if the export is in progress.
         *
         * @returns false if the export is completed. true if the export is still in render process.
         */
        get() = exporting
        set(value) {
            exporting = value
        }
}
