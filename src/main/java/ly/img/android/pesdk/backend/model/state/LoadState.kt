package ly.img.android.pesdk.backend.model.state

import annotations.ConstantsHolder
import events.SourceAnnotation
import androidx.annotation.CheckResult
import androidx.annotation.AnyThread
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.ThreadUtils
import app.sdkcore.ProductType

/**
 * LoadState is a [ImglyState] for loading the editor source. The [sourceState] defines the state of the source, a source can be unknown, broken, an image or a video.
 *
 * The state of the source is reported by the following eventIDs:
 *    - [Events.SOURCE_BROKEN_EVENT]
 *    - [Events.SOURCE_PRELOADED_EVENT]
 *    - [Events.SOURCE_UNSUPPORTED_EVENT]
 *
 * [Events.SOURCE_INFO_EVENT] is sent after the source has been loaded.
 *
 * @see EditorShowState
 */
open class LoadState : ImglyState() {

    /**
     * Resolved on first access, not when the state is created.
     */
    val loadSettings: LoadSettings by lazy { getStateModel(LoadSettings::class.java) }

    /**
     * Defines the [SourceType] state of the source.
     */
    enum class SourceType {
        /** The source isn't known.  */
        UNKNOWN,

        /** There was an error while accessing or loading the source.  */
        BROKEN,

        /** The source is an image.  */
        IMAGE,

        /** The source is a video.  */
        VIDEO,

        /** The source is a motion photo.  */
        @Suppress("unused")
        MOTION_PHOTO;
    }

    /** The loaded [ImageSource], or null if the editor isn't [ProductType.PESDK]. */
    var imageSource: ImageSource? = null
        get() = field.takeIf { product == ProductType.PESDK }

    /** The loaded [VideoSource], or null if the editor isn't [ProductType.VESDK]. */
    var videoSource: VideoSource? = null
        get() = field.takeIf { product == ProductType.VESDK }

    /**
     * Gets the size of the source.
     *
     * @return the source's size, or [ImageSize.EMPTY] if it isn't known
     */
    val sourceSize: ImageSize
        /**
         * The getters filter by editor type, so only the source that matches the editor counts.
         * When neither is set, the size is EMPTY.
         */
        @CheckResult get() = imageSource?.size ?: videoSource?.fetchFormatInfo()?.rotatedSize ?: ImageSize.EMPTY

    /**
     * The [SourceType] of the loaded source.
     */
    var sourceState = SourceType.UNKNOWN

    /**
     * Gets whether the source is broken.
     *
     * @return true if current source is broken, otherwise false
     */
    open val isBroken: Boolean
        get() = sourceState === SourceType.BROKEN

    /**
     * Gets whether the source is known.
     *
     * @return true if current source is known, otherwise false
     */
    open val isSourceKnown: Boolean
        get() = sourceState != SourceType.UNKNOWN

    /**
     * Gets whether the source is unsupported.
     *
     * @return true if current source is unsupported
     */
    val isSourceUnsupported: Boolean
        get() = product == ProductType.PESDK && sourceState != SourceType.IMAGE || product == ProductType.VESDK && sourceState != SourceType.VIDEO

    /**
     * True while loading of the source has been requested and isn't finished yet.
     */
    var sourceRequested = false
        private set

    /***
     * Starts loading the source in a background task once the editor is ready.
     */
    @SourceAnnotation("EditorShowState.IS_READY", "LoadSettings.SOURCE")
    @AnyThread
    open fun onEditorShowStateReady(editorShowState: EditorShowState) {
        // sourceRequested blocks a second background load while one is running. loadSource clears
        // it when it finishes, also when no source is set yet.
        if (editorShowState.isReady && !sourceRequested) {
            sourceRequested = true
            // The task runs in the background, so loadSource and SOURCE_INFO_EVENT never run on
            // the caller's thread.
            object : ThreadUtils.WorkerTask("ImageSourcePathLoad${System.identityHashCode(null)}") {
                @CheckResult
                override fun run() {
                    loadSource()
                    // Sent only after loadSource returns, including after the early return for a
                    // missing source.
                    this@LoadState.dispatchEvent(Events.SOURCE_INFO_EVENT)
                }
            }.invoke()
        }
    }

    /**
     * Load the source.
     */
    @CheckResult
    open fun loadSource() {

        // Without a source the state is BROKEN, and this returns before IS_READY_EVENT and the
        // error events are sent.
        val uri = loadSettings.source ?: run {
            sourceState = SourceType.BROKEN
            sourceRequested = false
            return
        }

        val imageSourceTmp = ImageSource.create(uri).apply { fixExifRotation() }
        // The image is kept only if it is supported. Otherwise sourceState stays UNKNOWN for the
        // video check.
        if (imageSourceTmp.isSupportedImage) {
            imageSource = imageSourceTmp
            sourceState = SourceType.IMAGE
        }

        // The imageSource getter gives null unless the editor is PESDK. So under VESDK the video
        // is always probed, even when the URI is a supported image.
        if (imageSource == null) {
            val videoSourceTmp = VideoSource.create(uri)
            // fetchFormatInfo returning null means the URI isn't a readable video, so sourceState
            // is left unchanged.
            if (videoSourceTmp.fetchFormatInfo() != null) {
                videoSource = videoSourceTmp
                sourceState = SourceType.VIDEO
            }
            videoSource = videoSourceTmp
        }

        sourceRequested = false

        // Nothing matched, so the source counts as broken and reportSourceErrors sends
        // SOURCE_BROKEN_EVENT.
        if (sourceState === SourceType.UNKNOWN) {
            sourceState = SourceType.BROKEN
        }

        // Listeners get IS_READY_EVENT before any broken or unsupported event.
        dispatchEvent(Events.IS_READY_EVENT)
        reportSourceErrors()
    }

    fun reportSourcePreloaded() {
        dispatchEvent(Events.SOURCE_PRELOADED_EVENT)
    }

    fun reportSourceErrors() {
        if (isBroken) {
            dispatchEvent(Events.SOURCE_BROKEN_EVENT)
        }

        // A BROKEN source also counts as unsupported in either editor. For example, PESDK with
        // BROKEN sends both the broken and the unsupported event.
        if (isSourceUnsupported) {
            dispatchEvent(Events.SOURCE_UNSUPPORTED_EVENT)
        }
    }

    fun reportSourceBroken() {
        dispatchEvent(Events.SOURCE_BROKEN_EVENT)
    }

    /**
     * Holds all reported events from the LoadState.
     */
    @ConstantsHolder
    @Suppress("unused")
    object Events {
        const val TAG = "LoadState"

        /** This event is triggered when the LoadState has finished loading the source.  */
        const val IS_READY_EVENT = "LoadState.IS_READY"

        /** This event is triggered after the source has been loaded.  */
        const val SOURCE_INFO_EVENT = "LoadState.SOURCE_INFO"

        /** This event indicates there was an error while accessing or loading the source.  */
        const val SOURCE_BROKEN_EVENT = "LoadState.SOURCE_IS_BROKEN"

        /** This event indicates the current source is unsupported.  */
        const val SOURCE_UNSUPPORTED_EVENT = "LoadState.SOURCE_IS_UNSUPPORTED"

        /** This event indicates the source has been preloaded.  */
        const val SOURCE_PRELOADED_EVENT = "LoadState.SOURCE_PRELOADED"
    }
}
