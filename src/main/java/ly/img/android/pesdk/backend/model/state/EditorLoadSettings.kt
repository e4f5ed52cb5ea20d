package ly.img.android.pesdk.backend.model.state

import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.layout.Bitmaps
import app.sdkcore.SdkContext
import app.sdkcore.DrawableIds
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import kotlin.math.roundToInt

/**
 * Deprecated wrapper that stores nothing of its own: every value below is read from or written to
 * LoadSettings and LoadState.
 */
@Deprecated(message = "Please use LoadSettings instead")
open class EditorLoadSettings : ImglySettings {
    object Events {
        /** Key of the event that is sent when the source [Uri] of the loaded image changes. */
        @Deprecated(message = "Use LoadState.Event.SOURCE")
        const val LOAD_SOURCE_KEY = "LoadSettings.SOURCE"

        /** Key of the event that is sent when the source info of the loaded image changes. */
        @Deprecated(message = "Use LoadState.Event.SOURCE_INFO")
        const val LOAD_SOURCE_INFO_KEY = "LoadState.SOURCE_INFO"

        /** Key of the event that is sent when the loaded image turns out to be broken. */
        @Deprecated(message = "Use LoadState.Event.SOURCE_IS_BROKEN")
        const val LOAD_SOURCE_BROKEN_KEY = "LoadState.SOURCE_IS_BROKEN"
    }

    constructor(): super()

    constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EditorLoadSettings> =
            object : Parcelable.Creator<EditorLoadSettings> {
                override fun createFromParcel(source: Parcel): EditorLoadSettings {
                    return EditorLoadSettings(source)
                }

                override fun newArray(size: Int): Array<EditorLoadSettings?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmField
        var thumbnailSize = 64

        @JvmField
        val defaultImageSource = ImageSource.create(DrawableIds.drawable.default_image)
    }

    /**
     * Both state models are looked up once, on first access, and reused for the life of this
     * instance.
     */
    val loadSettings by lazy { getStateModel(LoadSettings::class.java) }
    val loadState by lazy { getStateModel(LoadState::class.java) }

    /** @suppress */
    override fun hasChanges(): Boolean {
        // Always reports no changes, so this wrapper never counts as a modification.
        return false
    }

    /** @suppress */
    open fun loadBitmap(defaultImageSource: ImageSource): Bitmap {
        // 64 dp converted to pixels, e.g. density 2.0 gives 128 and density 1.5 gives 96.
        val sampleSizeRound = (64 * SdkContext.getResources().displayMetrics.density).roundToInt()

        // Fallback order: the loaded source at 64 x 64, then the default image at the
        // density-scaled size, then a mutable ARGB_8888 copy of the placeholder, so the result is
        // never null.
        return loadState.imageSource?.getBitmap(64, 64, false)
            ?: defaultImageSource.getBitmap(sampleSizeRound, sampleSizeRound, false)
            ?: Bitmaps.NOTHING_BITMAP.copy(Bitmap.Config.ARGB_8888, true)
    }

    /** @suppress */
    open fun shouldSkipChunk(chunkRect: Rect): Boolean {
        // A broken source never skips a chunk. Otherwise a chunk is skipped if it is under 2 px
        // wide or high, or lies fully outside 0..width by 0..height; e.g. with width 100, a chunk
        // whose left is 100 is skipped.
        return !isBroken && (
                chunkRect.width() < 2 ||
                chunkRect.height() < 2 ||
                chunkRect.right <= 0 ||
                chunkRect.bottom <= 0 ||
                chunkRect.left >= width ||
                chunkRect.top >= height)
    }

    /** @suppress */
    val scale: Double
        get() = loadState.sourceSize.getScale()

    var sourceUri: Uri?
        /** Returns the [Uri] of the loaded image. */
        get() = loadSettings.source
        /** @suppress */
        set(imagePath) {
            // Writes straight through to LoadSettings; no copy of the Uri is kept here.
            loadSettings.source = imagePath
        }

    /** Returns the default image. */
    @Deprecated(message = "This method is removed without replacement")
    open fun getDefaultBitmap(): Bitmap {
        return this.loadBitmap(defaultImageSource)
    }

    val height: Int
        /** Returns the height of the loaded image.
         * @see ly.img.android.pesdk.backend.model.state.LoadState.SourceSize.height
         */
        get() = loadState.sourceSize.height
    val width: Int
        /** Returns the width of the loaded image
         * @see ly.img.android.pesdk.backend.model.state.LoadState.SourceSize.width
         */
        get() = loadState.sourceSize.width
    val sampleSize: Int
        /** Returns the the sampleSize in which the loaded image was decoded.
         * @see ly.img.android.pesdk.backend.model.state.LoadState.SourceSize.getSampleSize
         */
        get() = loadState.sourceSize.getSampleSize()
    val orientation: Int
        /** Returns the orientation of the image.
         * @see ly.img.android.pesdk.backend.model.state.LoadState.SourceSize.orientation
         */
        get() = loadState.sourceSize.orientation
    val flags: Int
        /** Returns different states of the image.
         * @see ly.img.android.pesdk.backend.model.state.LoadState.SourceSize.flags
         */
        get() = loadState.sourceSize.flags

    open val isResizable: Boolean
        /** Returns true if the loaded image is allowed to resize.
         * @see ly.img.android.pesdk.backend.model.state.LoadState.SourceSize.isFixedSize
         */
        get() = !loadState.sourceSize.isFixedSize()

    /** Returns true if the loaded image is broken.
     * @see ly.img.android.pesdk.backend.model.state.LoadState
     */
    val isBroken: Boolean
        get() = loadState.sourceState == LoadState.SourceType.BROKEN

    /** Returns the [ImageFileFormat] of the loaded image. */
    val imageFormat: ImageFileFormat
        get() = loadState.imageSource?.imageFormat ?: ImageFileFormat.UNSUPPORTED

    /** Sets the [Uri] of the  loaded image. */
    open fun setImagePath(imagePath: Uri): EditorLoadSettings = applySourceUri(imagePath)

    /** Sets the [Uri] of the loaded image. */
    fun applySourceUri(sourceUri: Uri?) = apply {
        // Returns this instance so calls can be chained.
        this.sourceUri = sourceUri
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun describeContents(): Int {
        return 0
    }
}
