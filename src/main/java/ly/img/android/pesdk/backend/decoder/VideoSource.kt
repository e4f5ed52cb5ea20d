package ly.img.android.pesdk.backend.decoder

import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST
import android.media.MediaMetadataRetriever.METADATA_KEY_BITRATE
import android.media.MediaMetadataRetriever.METADATA_KEY_TITLE
import android.net.Uri
import android.os.Build.VERSION.SDK_INT
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.CheckResult
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import app.sdkcore.SdkContext
import app.layout.UriUtils
import app.layout.convertTime
import app.layout.lazy
import app.layout.resourceName
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.state.LoadSettings
import app.time.getIntOr as getIntOrDefault
import app.time.getLongOr as getLongOrDefault
import app.time.getStringOr as getStringOrDefault
import app.time.maxLong
import app.time.setInt as putInteger
import app.time.setLong as putLong
import app.layout.readLazy
import app.time.setExtractorDataSource as setAssetDataSource
import app.time.setRetrieverDataSource as setAssetDataSource
import app.layout.writeLazy
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit.MICROSECONDS
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.NANOSECONDS
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * Helper class to generalize the video sources.
 *
 * You can use following [Uri] sources:
 * • File [Uri] (Example: "file:///android_asset/videos/video.mp4")
 */
open class VideoSource : Parcelable {

    /**
     * The parcel stores the ordinal of this enum, so reordering or inserting constants changes how
     * already-written parcels are read back.
     */
    enum class SOURCE_TYPE { RESOURCE, EMPTY, ASSET, URI, NONE }

    private var validContainer: Boolean? = null

    private val headers = mutableMapOf<String, String>()

    /**
     * {@see [FormatInfo]}
     */
    private val videoFormatInfo = lazy init@{
        // A null extractor (no track, NONE, EMPTY or a failed open) yields null format info. The
        // extractor is released even if parsing throws.
        val mediaExtractor = createMediaExtractor() ?: return@init null
        try {
            readFormatInfoFromHeader(mediaExtractor)
        } finally {
            mediaExtractor.release()
        }
    }
    private val metadata = lazy init@{
        when (sourceType) {
            // NONE sources get a placeholder without opening a retriever.
            SOURCE_TYPE.NONE -> Metadata(null, -1, "[NO-SOURCE]")
            else -> {
                val mediaMetadata = createMetadataRetriever()
                // MediaMetadataRetriever implements AutoCloseable only from API 29. On older
                // versions the run branch is taken and the retriever is not closed here.
                if (SDK_INT >= 29) {
                    mediaMetadata.use {
                        Metadata(
                            artist = it.extractMetadata(METADATA_KEY_ARTIST),
                            bitrate = (try {
                                it.extractMetadata(METADATA_KEY_BITRATE)?.toInt()
                            } catch (e: Exception) {
                                null
                            }) ?: -1,
                            title = it.extractMetadata(METADATA_KEY_TITLE)
                                ?: uri?.path
                                ?: resourceId.resourceName
                        )
                    }
                } else {
                    mediaMetadata.run {
                        Metadata(
                            artist = this.extractMetadata(METADATA_KEY_ARTIST),
                            bitrate = (try {
                                this.extractMetadata(METADATA_KEY_BITRATE)?.toInt()
                            } catch (e: Exception) {
                                null
                            }) ?: -1,
                            title = this.extractMetadata(METADATA_KEY_TITLE)
                                ?: uri?.path
                                ?: resourceId.resourceName
                        )
                    }
                }
            }
        }
    }

    @DrawableRes
    internal var resourceId: Int = 0
    private var hasVideoTrack: Boolean? = null
    internal var uri: Uri? = null

    /**
     * The [SOURCE_TYPE]
     * @return [SOURCE_TYPE]
     */
    lateinit var sourceType: SOURCE_TYPE

    /**
     * {@see [FormatInfo]}
     * @return [FormatInfo]
     */
    @CheckResult
    fun fetchFormatInfo(): FormatInfo? = videoFormatInfo.getOrInit()

    /**
     * Create an empty source described by the given video format.
     *
     * @param videoFormat the format of the source
     */
    @Suppress("unused")
    @Keep
    private constructor(videoFormat: MediaFormat) {

        sourceType = SOURCE_TYPE.EMPTY
        hasVideoTrack = false
        // An EMPTY source has format info from the start, with trackIndex -1. Because
        // hasVideoTrack is false, createMediaExtractor returns null and hasVideo returns false.
        videoFormatInfo.value = parseFormatInfo(videoFormat, -1)
    }

    /**
     * Create a video path based source.
     *
     * @param uri The data [URI] of the selected file
     * @param headers  An optional map of extra headers to pass for downloading. (optional)
     *
     */
    @Keep
    private constructor(uri: Uri, headers: Map<String, String>? = null) {
        // The asset check decides whether an asset file descriptor or a generic data source is
        // used later.
        sourceType = if (UriUtils.isAssetUri(uri))
            SOURCE_TYPE.ASSET
        else
            SOURCE_TYPE.URI

        this.uri = uri
        // The entries are copied, so later changes to the caller's map do not affect this source.
        headers?.apply { this@VideoSource.headers.putAll(headers) }
    }

    /**
     * Create a video resource based source.
     *
     * @param resourceId id to a drawable resource
     */
    @Suppress("unused")
    @Keep
    private constructor(@DrawableRes resourceId: Int) {
        // Resource id 0 means no source: metadata becomes a placeholder and no extractor is
        // created.
        sourceType = if (resourceId == 0)
            SOURCE_TYPE.NONE
        else
            SOURCE_TYPE.RESOURCE
        this.resourceId = resourceId
    }

    /**
     * Create a new media extractor from the selected media source for the video
     * @return the created extractor
     */
    fun createMediaExtractor(): MediaExtractor? {
        // The resolved form replaces uri, so equals and hashCode compare the resolved value from
        // then on.
        uri = uri?.let { UriUtils.resolve(it) }
        // A cached false result short-circuits later calls: once no video track was found, the
        // source is never reopened and null is returned. NONE and EMPTY sources never open an
        // extractor.
        if (hasVideoTrack != false && sourceType != SOURCE_TYPE.NONE && sourceType != SOURCE_TYPE.EMPTY) {
            // This local shadows the field. The field is only updated after the try block, so a
            // thrown exception also caches false.
            var hasVideoTrack = false
            val extractor = MediaExtractor()
            try {
                when (sourceType) {
                    SOURCE_TYPE.RESOURCE ->
                        extractor.setAssetDataSource(resources.openRawResourceFd(resourceId))

                    SOURCE_TYPE.ASSET -> uri?.apply {
                        UriUtils.openAssetFileDescriptor(this)?.let {
                            extractor.setAssetDataSource(it)
                        }
                    }
                    // With Uri.EMPTY no data source is set and the track scan below is skipped.
                    // The result is a released extractor, null, validContainer true and
                    // hasVideoTrack false.
                    SOURCE_TYPE.URI -> if (uri != Uri.EMPTY) extractor.setDataSource(
                        SdkContext.getContext(),
                        uri!!,
                        headers
                    )
                    // This is unreachable because the enclosing if excludes NONE.
                    SOURCE_TYPE.NONE -> throw RuntimeException("Should not happen")
                    SOURCE_TYPE.EMPTY -> {}
                }

                if (uri != Uri.EMPTY) {
                    for (i in 0 until extractor.trackCount) {
                        val format = extractor.getTrackFormat(i)
                        if (format.getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true) {
                            extractor.selectTrack(i)
                            // This fills the lazy format info as a side effect, so a later
                            // fetchFormatInfo does not open another extractor.
                            videoFormatInfo.value = parseFormatInfo(format, i)
                            hasVideoTrack = true
                            break
                        }
                    }
                }
                // This is set even when no video track exists. It only records that opening and
                // scanning did not throw.
                validContainer = true
            } catch (e: Exception) {
                validContainer = false
                // The exception is swallowed here, and the caller sees null, unlike
                // createMetadataRetriever.
                e.printStackTrace()
            }

            // The returned extractor already has the video track selected. The caller owns it and
            // must release it.
            if (hasVideoTrack) {
                this.hasVideoTrack = true
                return extractor
            }
            this.hasVideoTrack = false
            extractor.release()
        }
        return null
    }

    /**
     * Create a new [MediaMetadataRetriever] from the selected media source for the video
     *
     * @return the created retriever
     */
    fun createMetadataRetriever(): MediaMetadataRetriever {
        val metadataRetriever = MediaMetadataRetriever()
        uri = uri?.let { UriUtils.resolve(it) }
        try {
            when (sourceType) {
                SOURCE_TYPE.RESOURCE ->
                    metadataRetriever.setAssetDataSource(resources.openRawResourceFd(resourceId))

                SOURCE_TYPE.ASSET -> uri?.apply {
                    UriUtils.openAssetFileDescriptor(this)?.let {
                        metadataRetriever.setAssetDataSource(it)
                    }
                }
                SOURCE_TYPE.URI -> {
                    // File URIs and null go through the string overload, which passes headers.
                    // Other schemes use the context overload, which gets no headers.
                    if (uri == null || UriUtils.isFileUri(uri!!))
                        metadataRetriever.setDataSource(uri?.toString(), headers)
                    else
                        metadataRetriever.setDataSource(
                            SdkContext.getContext(),
                            uri!!
                        )
                }
                else -> {}
            }
            validContainer = true
        } catch (e: Exception) {
            validContainer = false
            // Unlike createMediaExtractor, failures are rethrown after marking the container
            // invalid.
            throw e
        }
        return metadataRetriever
    }

    /**
     * {@see [Metadata]}
     * @return [Metadata]
     */
    @CheckResult
    fun fetchMetadata(): Metadata = metadata.getOrInit()

    /**
     * {@see [Metadata.bitrate]}
     * @return the bitrate of the video
     */
    @CheckResult
    fun fetchBitrate(): Int = metadata.getOrInit().bitrate


    /**
     * Equality uses only resourceId and uri. sourceType, headers and format are ignored, so two
     * compositions (uri null, id 0) compare equal whatever their size. hashCode must use the same
     * fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return when {
            other !is VideoSource -> false
            resourceId != other.resourceId -> false
            uri != other.uri -> false
            else -> true
        }
    }

    /**
     * Checks if this source is based on a resource id.
     */
    @Keep
    fun hasResourceId(): Boolean = sourceType == SOURCE_TYPE.RESOURCE

    /**
     * Get a [Uri] representing the video
     *
     * @return the [Uri] of the associated video
     */
    fun getSourceAsUri(): Uri = when (sourceType) {
        SOURCE_TYPE.RESOURCE -> Decoder.resourceToUri(SdkContext.getResources(), resourceId)
        // Compositions are turned back into a composition Uri with the rounded frame rate. Without
        // format info the result is Uri.EMPTY.
        SOURCE_TYPE.EMPTY -> videoFormatInfo.getOrInit()?.run {
            LoadSettings.createCompositionUri(
                width,
                height,
                frameRate.roundToInt()
            )
        } ?: Uri.EMPTY
        // The Uri constructor always sets uri for ASSET and URI, which the non-null assertion
        // relies on.
        SOURCE_TYPE.ASSET -> uri!!
        SOURCE_TYPE.URI -> uri!!
        SOURCE_TYPE.NONE -> Uri.EMPTY
    }

    /**
     * The video has a valid container and contains a video track.
     *
     * @return true if the media file have a video track and the container is valid.
     */
    @CheckResult
    fun hasVideo(): Boolean = hasVideoTrack ?: run {
        // createMediaExtractor sets the field as a side effect. The extractor is only needed for
        // that and is released at once.
        createMediaExtractor()?.let {
            try {
                hasVideoTrack
            } finally {
                it.release()
            }
        }
    } ?: false

    override fun hashCode(): Int {
        var result = resourceId
        result = 31 * result + (uri?.hashCode() ?: 0)
        return result
    }

    /**
     * Check if the source is a valid video file (Cache the call)
     *
     * @return true if the video is a parsable file
     */
    @get:CheckResult
    val isValidMediaFile: Boolean
        get() = validContainer ?: run {
            // The cached validContainer is filled as a side effect of createMediaExtractor. The
            // extractor itself is released immediately.
            createMediaExtractor().let {
                try {
                    validContainer
                } finally {
                    it?.release()
                }
            } ?: false
        }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order here must match the read order in the parcel constructor exactly.
        parcel.writeInt(sourceType.ordinal)
        parcel.writeInt(resourceId)
        parcel.writeParcelable(UriUtils.toParcelableUri(uri), flags)

        // The count is written first so the reader knows how many key/value pairs follow.
        parcel.writeInt(headers.size)
        headers.forEach {
            parcel.writeString(it.key)
            parcel.writeString(it.value)
        }

        parcel.writeLazy(videoFormatInfo, flags)
        parcel.writeLazy(metadata, flags)
    }

    override fun describeContents(): Int = 0

    /**
     * Creates an [ImageSource] of the video frame at the given time.
     *
     * @param atTimeInUs time of the frame in microseconds, by default the middle of the video
     * @return thumbnail of the video
     */
    fun getThumbnailImageSource(atTimeInUs: Long = videoFormatInfo.getOrInit()?.durationInUs?.div(2) ?: 0): ImageSource {
        // Milliseconds are narrowed to Int, so times above 2,147,483,647 ms do not fit.
        return ImageSource.create(
            this,
            atTimeInUs.convertTime(MICROSECONDS, MILLISECONDS).toInt()
        )
    }

    /**
     * Contains all necessary information to start decoding a video.
     */
    class FormatInfo : Parcelable {
        val rotation: Int
        val width: Int
        val height: Int
        val mimeType: String
        val bufferSize: Int
        val trackIndex: Int
        val frameRate: Double
        val keyFrameIntervalInUs: Long
        val durationInUs: Long
        val cropTop: Int
        val cropLeft: Int
        val cropRight: Int
        val cropBottom: Int

        val size: ImageSize
        val rotatedSize: ImageSize
        val aspect: Float

        val durationInSec: Long
        val durationInNano: Long

        val native: MediaFormat

        // java parcel interface
        constructor(parcel: Parcel) : this(
            rotation = parcel.readInt(),
            width = parcel.readInt(),
            height = parcel.readInt(),
            mimeType = parcel.readString()!!,
            bufferSize = parcel.readInt(),
            trackIndex = parcel.readInt(),
            frameRate = parcel.readDouble(),
            durationInUs = parcel.readLong(),
            keyFrameIntervalInUs = parcel.readLong(),
            cropTop = parcel.readInt(),
            cropLeft = parcel.readInt(),
            cropRight = parcel.readInt(),
            cropBottom = parcel.readInt(),
            nativeFormat = null
        )

        constructor(
            rotation: Int,
            width: Int,
            height: Int,
            mimeType: String,
            bufferSize: Int,
            trackIndex: Int,
            frameRate: Double,
            keyFrameIntervalInUs: Long,
            durationInUs: Long,
            cropTop: Int = 0,
            cropLeft: Int = 0,
            cropRight: Int = 0,
            cropBottom: Int = 0,
            nativeFormat: MediaFormat?
        ) {
            this.rotation = rotation
            this.width = width
            this.height = height
            this.mimeType = mimeType
            this.bufferSize = bufferSize
            this.trackIndex = trackIndex
            this.frameRate = frameRate
            this.keyFrameIntervalInUs = keyFrameIntervalInUs
            this.durationInUs = durationInUs
            this.cropTop = cropTop
            this.cropLeft = cropLeft
            this.cropRight = cropRight
            this.cropBottom = cropBottom
            size = ImageSize(width = width, height = height)

            // A rotation of 90 or 270 swaps the sides, for example 1920x1080 becomes 1080x1920.
            // Since -90 % 180 is not 0, negative quarter turns also swap.
            rotatedSize = if (rotation % 180 == 0) ImageSize(width, height)
            else ImageSize(height, width)
            aspect = size.aspect

            durationInSec = durationInUs.convertTime(MICROSECONDS, SECONDS)
            durationInNano = durationInUs.convertTime(MICROSECONDS, NANOSECONDS)

            // The extractor's own format is kept when available. A parcel-restored instance
            // rebuilds a minimal format with only duration, rotation and max input size.
            native = (nativeFormat ?: MediaFormat.createVideoFormat(
                mimeType,
                width,
                height
            ).apply {
                putLong(MediaFormat.KEY_DURATION, durationInUs)
                putInteger(KEY_ROTATION, rotation)
                // The halving undoes the doubling in parseFormatInfo: 32768 becomes 65536, then
                // goes back to 32768.
                putInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize / 2)
            })
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(rotation)
            parcel.writeInt(width)
            parcel.writeInt(height)
            parcel.writeString(mimeType)
            parcel.writeInt(bufferSize)
            parcel.writeInt(trackIndex)
            parcel.writeDouble(frameRate)
            // The parcel constructor reads durationInUs before keyFrameIntervalInUs in this same
            // order, even though the primary constructor takes them the other way round.
            parcel.writeLong(durationInUs)
            parcel.writeLong(keyFrameIntervalInUs)
            parcel.writeInt(cropTop)
            parcel.writeInt(cropLeft)
            parcel.writeInt(cropRight)
            parcel.writeInt(cropBottom)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FormatInfo> = object : Parcelable.Creator<FormatInfo> {
                override fun createFromParcel(source: Parcel): FormatInfo = FormatInfo(source)

                override fun newArray(size: Int): Array<FormatInfo?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * The meta data of a media container.
     */
    class Metadata(
        val artist: String?,
        val bitrate: Int,
        val title: String
    ) : Parcelable {

        // java parcel interface
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt(),
            parcel.readString()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(artist)
            parcel.writeInt(bitrate)
            parcel.writeString(title)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Metadata> = object : Parcelable.Creator<Metadata> {
                override fun createFromParcel(source: Parcel): Metadata = Metadata(source)

                override fun newArray(size: Int): Array<Metadata?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        /**
         * This same key is written into rebuilt native formats and composition formats.
         */
        private const val KEY_ROTATION = "rotation-degrees"

        /**
         * Creates a file video source.
         * The file need to exists!
         *
         * @param file The video file.
         * @return The [VideoSource].
         */
        @JvmStatic
        @Keep
        fun create(file: File): VideoSource {
            return VideoSource(Uri.fromFile(file))
        }

        /**
         * Create a composition [VideoSource] with specific size and fps
         * @param width of the video in pixel
         * @param height of the video in pixel
         * @param framesPerSecond of the video
         * @return the composition [VideoSource]
         */
        @Suppress("unused")
        @JvmStatic
        @Keep
        fun createComposition(
            width: Int,
            height: Int,
            framesPerSecond: Int = DEFAULT_FPS.roundToInt()
        ): VideoSource {
            // The "video/" prefix lets the rest of the code treat compositions as video. Rotation
            // 0 is stored so parseFormatInfo reads no turn.
            val videoFormat = MediaFormat.createVideoFormat("video/composition", width, height)
            videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, framesPerSecond)
            videoFormat.setInteger(KEY_ROTATION, 0)
            return VideoSource(videoFormat)
        }

        /**
         * Creates a mapped [FormatInfo] instance from the given [MediaFormat].
         *
         * @param videoFormat the [MediaFormat] to parse.
         * @param trackIndex the track index for the returned [FormatInfo].
         */
        fun parseFormatInfo(videoFormat: MediaFormat, trackIndex: Int): FormatInfo {
            val width = videoFormat.getIntOrDefault(MediaFormat.KEY_WIDTH, 0)
            val height = videoFormat.getIntOrDefault(MediaFormat.KEY_HEIGHT, 0)

            val rotation = videoFormat.getIntOrDefault(KEY_ROTATION, 0)

            val cropTop = videoFormat.getIntOrDefault("crop-top", 0)
            val cropLeft = videoFormat.getIntOrDefault("crop-left", 0)
            // This converts the inclusive crop-right coordinate to a margin from the right edge.
            // With width 1920 and crop-right 1919 the result is 0. Without the key it is also 0.
            val cropRight = width - (videoFormat.getIntOrDefault("crop-right", width - 1) + 1)
            val cropBottom = height - (videoFormat.getIntOrDefault("crop-bottom", height - 1) + 1)

            val mimeType = videoFormat.getStringOrDefault(MediaFormat.KEY_MIME, "UNKNOWN")

            // A missing frame rate is treated as 30 fps.
            val frameRate = videoFormat.getIntOrDefault(MediaFormat.KEY_FRAME_RATE, 30).toDouble()
            val durationInUS = videoFormat.getLongOrDefault(MediaFormat.KEY_DURATION, 0)
            // The interval is read in seconds and converted to microseconds, so 2 becomes
            // 2,000,000.
            val keyFrameIntervalInUs = videoFormat.getLongOrDefault(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
                .maxLong(1).convertTime(SECONDS, MICROSECONDS)
            // The input size is doubled, so the default 32768 gives a 65536-byte buffer.
            // FormatInfo halves it again when it rebuilds a format.
            val bufferSize = videoFormat.getIntOrDefault(MediaFormat.KEY_MAX_INPUT_SIZE, 32768) * 2

            return FormatInfo(
                rotation, width, height, mimeType, bufferSize, trackIndex, frameRate,
                keyFrameIntervalInUs, durationInUS, cropTop, cropLeft, cropRight, cropBottom,
                videoFormat
            )
        }

        // Extract the videoFormat from a given media container.
        fun readFormatInfoFromHeader(mediaExtractor: MediaExtractor): FormatInfo? {
            for (i in 0 until mediaExtractor.trackCount) {
                val trackFormat = mediaExtractor.getTrackFormat(i)
                val mimeType = trackFormat.getString(MediaFormat.KEY_MIME)
                // Only the first track with a video MIME type is used. Audio and other tracks are
                // skipped.
                if (mimeType?.startsWith("video/") == true) {
                    return parseFormatInfo(trackFormat, i)
                }
            }
            return null
        }

        private val resources get() = SdkContext.getResources()

        /**
         * Use this helper method to create a new [VideoSource] with a given file resource
         *
         * @param resourceId id to a drawable resource
         */
        @JvmStatic
        @Keep
        fun create(@DrawableRes resourceId: Int) = VideoSource(resourceId)

        /**
         * Use this helper method to create a new [VideoSource] with a given [Uri]
         *
         * You can use following [Uri] sources:
         * • File [Uri] (Example: "file:///android_asset/videos/video.mp4")
         * @param uri File [Uri] or an VESDK [Uri]
         * @param headers  An optional map of extra headers to pass for downloading. (optional)
         */
        @JvmStatic
        @Keep
        @JvmOverloads
        fun create(uri: Uri, headers: Map<String, String>? = null): VideoSource =
            when (uri.scheme?.uppercase(Locale.ROOT)) {
                // check if the given Uri is a VESDK composition Uri
                "VESDK" -> {
                    // The scheme match ignores case. Width, height and fps are all required, and a
                    // missing one throws instead of falling back.
                    val width = UriUtils.getIntQueryParameter(uri, "width")
                        ?: throw RuntimeException("Empty Source URI has not width parameter")
                    val height = UriUtils.getIntQueryParameter(uri, "height")
                        ?: throw RuntimeException("Empty Source URI has not height parameter")
                    val fps = UriUtils.getIntQueryParameter(uri, "fps")
                        ?: throw RuntimeException("Empty Source URI has not fps parameter")
                    createComposition(width, height, fps)
                }
                else -> VideoSource(uri, headers = headers)
            }

        /**
         * Converts a duration in nanoseconds to the amount of frames
         *
         * @param duration the duration in nanoseconds
         * @param framesPerSecond of the video
         * @return the amount of frames
         */
        fun durationInNanoToFrame(duration: Long, framesPerSecond: Double): Int {
            // Multiplying before converting keeps sub-second precision. For example, 1,500,000,000
            // ns at 30 fps gives 45,000,000,000, which converts to 45 frames.
            return (duration.toDouble() * framesPerSecond).roundToLong().convertTime(
                NANOSECONDS,
                SECONDS
            ).toInt()
        }

        /**
         * Snap the time to match the next possible frame with the given fps
         *
         * @param duration The time to snap
         * @param framesPerSecond of the video
         * @return the snapped duration
         */
        fun durationSnapToFrame(duration: Long, framesPerSecond: Double): Long {
            // This round trip snaps a time to a frame boundary. At 30 fps, 1,500,000,000 ns gives
            // 45 frames and back 1,500,000,000 ns.
            return framesDurationInNano(
                durationInNanoToFrame(duration, framesPerSecond),
                framesPerSecond
            )
        }

        /**
         * Convert the amount of frames to a total duration in nanoseconds
         *
         * @param frameIndex The amount of frames
         * @param framesPerSecond of the video
         * @return the duration in nanoseconds
         */
        fun framesDurationInNano(frameIndex: Int, framesPerSecond: Double): Long =
            (frameIndex.convertTime(SECONDS, NANOSECONDS) / framesPerSecond).roundToLong()

        /**
         * The default fps value of a composition
         */
        const val DEFAULT_FPS = 60.0

        @JvmField
        val CREATOR: Parcelable.Creator<VideoSource> = object : Parcelable.Creator<VideoSource> {
            override fun createFromParcel(source: Parcel): VideoSource = VideoSource(source)

            override fun newArray(size: Int): Array<VideoSource?> = arrayOfNulls(size)
        }
    }

    // java parcel interface
    constructor(parcel: Parcel) {
        // This index must match the ordinal written in writeToParcel. An ordinal outside the enum
        // throws ArrayIndexOutOfBoundsException.
        sourceType = SOURCE_TYPE.values()[parcel.readInt()]
        resourceId = parcel.readInt()
        uri = UriUtils.fromParcelableUri(
            parcel.readParcelable<Uri>(Uri::class.java.classLoader!!)
        )

        val mapSize = parcel.readInt()
        for (i in 0 until mapSize) {
            // A null key or value would throw here, since both are asserted non-null.
            headers[parcel.readString()!!] = parcel.readString()!!
        }

        parcel.readLazy<FormatInfo>(videoFormatInfo, FormatInfo::class.java.classLoader!!)
        parcel.readLazy<Metadata>(metadata, Metadata::class.java.classLoader!!)
    }
}
