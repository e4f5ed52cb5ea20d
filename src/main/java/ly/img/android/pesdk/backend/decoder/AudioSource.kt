/*
 * AudioSource describes where a piece of audio comes from (a raw resource, an asset Uri, any other
 * Uri, or nothing) and opens Android media readers on it. createMediaExtractor sets the data
 * source, selects the first audio track and stores that track's FormatInfo; it also records
 * whether the container opened and whether it had audio. hasAudio and isValidMediaFile reuse those
 * cached flags and only probe with a new extractor while a flag is still unknown. Metadata and
 * format info are computed lazily on the first fetch. Parcel writing and reading must use the same
 * field order, and FormatInfo fills in defaults and rebuilds a MediaFormat when none is supplied.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioFormat
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import app.layout.LazyValue
import app.layout.PcmAudioData
import app.layout.convertTime
import app.layout.resourceName
import app.layout.UriUtils
import app.layout.lazy
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import app.sdkcore.SdkContext
import app.time.getIntOr as getIntOrDefault
import app.time.getLongOr as getLongOrDefault
import app.time.getStringOr as getStringOrDefault
import app.time.setInt as putInt
import app.time.setLong as putLong
import app.layout.readLazy
import app.time.setExtractorDataSource as setExtractorSource
import app.time.setRetrieverDataSource as setRetrieverSource
import app.layout.writeLazy
import java.io.File
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit

/**
 * Audio source model
 *
 */

class AudioSource : Parcelable {

    /**
     * Chooses the data-source branch in createMediaExtractor and createMetadataRetriever; every
     * constructor assigns it.
     */
    internal lateinit var sourceType: SOURCE_TYPE
    internal var resourceId = 0
    internal var uri: Uri? = null
    /**
     * Headers are sent only for URI sources, and LinkedHashMap keeps their order through a parcel
     * round trip.
     */
    private val headers: MutableMap<String, String> = LinkedHashMap()

    private var cachedUri: Uri? = null

    private constructor(resourceId: Int) {
        // A resource id of 0 means there is no source, so such an instance is NONE.
        this.sourceType = if (resourceId == 0) SOURCE_TYPE.NONE else SOURCE_TYPE.RESOURCE
        this.resourceId = resourceId
    }

    private constructor(uri: Uri, headers: Map<String, String>? = null) {
        // Asset Uris are opened through an asset file descriptor instead of the generic Uri path.
        this.sourceType = if (UriUtils.isAssetUri(uri)) SOURCE_TYPE.ASSET else SOURCE_TYPE.URI
        this.uri = uri
        headers?.let { this.headers.putAll(it) }
    }

    constructor(parcel: Parcel) {
        // Reads the fields in the same order writeToParcel writes them; changing one side without
        // the other corrupts every field after it.
        sourceType = SOURCE_TYPE.values()[parcel.readInt()]
        resourceId = parcel.readInt()
        uri = UriUtils.fromParcelableUri(parcel.readParcelable(Uri::class.java.classLoader!!))
        repeat(parcel.readInt()) {
            headers[parcel.readString()!!] = parcel.readString()!!
        }
        // Restores the format-info state that writeLazy stored, after the header pairs.
        parcel.readLazy(audioFormatInfo, FormatInfo::class.java.classLoader!!)
    }

    /**
     * Null means not yet probed; true or false is set once a data source was tried by either
     * factory method.
     */
    private var validContainer: Boolean? = null
    /**
     * Null until an extractor has scanned the tracks; once false, createMediaExtractor returns
     * null without reopening the media.
     */
    private var hasAudioTrack: Boolean? = null

    fun createMediaExtractor(): MediaExtractor? {
        // The resolved Uri is stored back, so later calls and equals see the resolved form.
        uri = uri?.let { UriUtils.resolve(it) }
        // A NONE source is not short-circuited here and reaches the throwing branch below.
        if (hasAudioTrack == false && sourceType != SOURCE_TYPE.NONE) return null
        val mediaExtractor = MediaExtractor().apply {
            hasAudioTrack = try {
                when (sourceType) {
                    SOURCE_TYPE.RESOURCE ->
                        resources.openRawResourceFd(resourceId).also { setExtractorSource(it) }
                    SOURCE_TYPE.ASSET ->
                        uri?.let { UriUtils.openAssetFileDescriptor(it) }?.also { setExtractorSource(it) }
                    SOURCE_TYPE.URI -> {
                        // For Uri.EMPTY no data source is set, and the track scan below is
                        // skipped, giving false.
                        if (uri != Uri.EMPTY) setDataSource(SdkContext.getContext(), uri!!, headers)
                    }
                    SOURCE_TYPE.NONE -> throw RuntimeException("Invalid SOURCE_TYPE. Should not happen")
                }

                // any() stops at the first audio track, so only that track is selected and
                // described; for example, with video on track 0 and audio on track 1, track 1 is
                // selected and its FormatInfo gets trackIndex 1.
                val hasAudioTrack = if (uri != Uri.EMPTY) {
                    (0 until trackCount).any {
                        val trackFormat = getTrackFormat(it)
                        val mime = trackFormat.getString(MediaFormat.KEY_MIME)
                        if (mime?.startsWith("audio/") == true) {
                            selectTrack(it)
                            audioFormatInfo.value = parseFormatInfo(trackFormat, it)
                            true
                        } else {
                            false
                        }
                    }
                } else {
                    false
                }
                // This runs only when opening and scanning succeeded; on an exception
                // validContainer becomes false and the exception is rethrown, leaving
                // hasAudioTrack unchanged.
                validContainer = true
                hasAudioTrack
            } catch (e: Exception) {
                validContainer = false
                throw e
            }
        }

        // The caller owns the returned extractor, which has its audio track selected, and must
        // release it.
        return if (hasAudioTrack == true) {
            mediaExtractor
        } else {
            mediaExtractor.release()
            null
        }
    }

    /**
     * Failures are printed and recorded in validContainer instead of thrown, so the returned
     * retriever may have no data source.
     */
    fun createMetadataRetriever(): MediaMetadataRetriever {
        val mediaMetadataRetriever = MediaMetadataRetriever()

        uri = uri?.let { UriUtils.resolve(it) }

        try {

            when (sourceType) {
                SOURCE_TYPE.RESOURCE ->
                    resources.openRawResourceFd(resourceId).also { mediaMetadataRetriever.setRetrieverSource(it) }
                SOURCE_TYPE.ASSET -> {
                    uri?.let { UriUtils.openAssetFileDescriptor(it) }?.also { mediaMetadataRetriever.setRetrieverSource(it) }
                }
                SOURCE_TYPE.URI -> {
                    // File Uris, or a null Uri, go in as a string together with the headers; other
                    // Uris go through the context and do not get the headers.
                    if (uri == null || UriUtils.isFileUri(uri!!)) {
                        mediaMetadataRetriever.setDataSource(uri?.toString(), headers)
                    } else {
                        mediaMetadataRetriever.setDataSource(SdkContext.getContext(), uri!!)
                    }
                }
                else -> { }
            }
            // This is also reached for NONE, where no source was set.
            validContainer = true
        } catch (e: Exception) {
            validContainer = false
            e.printStackTrace()
        }

        return mediaMetadataRetriever
    }

    /**
     * Only resourceId and uri are compared; sourceType and headers do not affect equality, which
     * matches hashCode.
     */
    override fun equals(other: Any?) =
        this === other || other is AudioSource && resourceId == other.resourceId && uri == other.uri

    /**
     * If the extractor is null, the result is false; exceptions from opening the media propagate
     * to the caller.
     */
    fun hasAudio() = hasAudioTrack ?: createMediaExtractor()?.let {
        try {
            hasAudioTrack
        } finally {
            it.release()
        }
    } ?: false

    override fun hashCode() = 31 * resourceId + (uri?.hashCode() ?: 0)

    /**
     * The extractor may be null while validContainer is true, when the container opened but had no
     * audio track, so release is null-safe.
     */
    fun isValidMediaFile() = validContainer ?: createMediaExtractor().let {
        try {
            validContainer
        } finally {
            it?.release()
        }
    } ?: false

    /**
     * The write order here must match the parcel constructor: type ordinal, resource id, Uri,
     * header count and pairs, then the lazy format info.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(sourceType.ordinal)
        parcel.writeInt(resourceId)
        parcel.writeParcelable(UriUtils.toParcelableUri(uri), flags)
        parcel.writeInt(headers.size)
        headers.forEach {
            parcel.writeString(it.key)
            parcel.writeString(it.value)
        }
        parcel.writeLazy(audioFormatInfo, flags)
    }

    /**
     * Sources without a Uri, such as resources, keep a null Uri.
     */
    fun cacheUriIfNeeded(stateHandler: StateHandler) {
        this.uri = uri?.let { stateHandler.resolve(it) }
    }

    fun createPCMAudioData(): PcmAudioData {
        return PcmAudioData(this)
    }

    override fun describeContents() = 0

    fun fetchFormatInfo() = audioFormatInfo.getOrInit()

    fun fetchMetadata() = metadata.getOrInit()

    fun hasResourceId() = sourceType == SOURCE_TYPE.RESOURCE

    /**
     * NONE gets a placeholder title. The title falls back from the embedded title to the Uri path
     * to the resource name. Any exception gives the "[NETWORK-ERROR]" placeholder.
     */
    private val metadata: LazyValue<Metadata> = lazy {
        if (sourceType == SOURCE_TYPE.NONE) {
            Metadata(null, null, "[NO-SOURCE]")
        } else try {
            createMetadataRetriever().run {
                // From API 29 the retriever is AutoCloseable, so use closes it after reading; the
                // older branch does not release it here.
                if (Build.VERSION.SDK_INT >= 29) {
                    use {
                        val artist = it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                        val cover = it.embeddedPicture?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                        Metadata(artist, cover, it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
                            ?: uri?.path
                            ?: resourceId.resourceName
                        )
                    }
                } else {
                    val artist = extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                    val cover = embeddedPicture?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                    Metadata(artist, cover, extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
                        ?: uri?.path
                        ?: resourceId.resourceName
                    )
                }
            }

        } catch (e: Exception) {
            Metadata(null, null, "[NETWORK-ERROR]")
        }
    }

    /**
     * Opens a separate extractor just to read the header and releases it afterwards; the result is
     * null when there is no audio track. createMediaExtractor also sets this value directly.
     */
    private val audioFormatInfo: LazyValue<FormatInfo?> = lazy {
        createMediaExtractor()?.let {
            try {
                readFormatInfoFromHeader(it)
            } finally {
                it.release()
            }
        }
    }

    enum class SOURCE_TYPE {
        RESOURCE, ASSET, URI, NONE
    }

    data class Metadata(
        val artist: String?,
        val cover: Bitmap?,
        val title: String) {
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readParcelable(Bitmap::class.java.classLoader!!),
            parcel.readString()!!
        )
    }

    class FormatInfo(
        val bitRate: Int,
        val mimeType: String,
        val sampleRate: Int,
        val bufferSize: Int,
        val trackIndex: Int,
        channelMode: Int?,
        val channelCount: Int,
        val durationInMicroseconds: Long,
        nativeFormat: MediaFormat?) : Parcelable {

        /**
         * Without an explicit mask, the mask is derived from the channel count; for example 2
         * gives stereo, and counts outside 1 to 8 fall back to 1.
         */
        val channelMode: Int = channelMode ?: when (channelCount) {
            1 -> AudioFormat.CHANNEL_OUT_MONO
            2 -> AudioFormat.CHANNEL_OUT_STEREO
            3 -> AudioFormat.CHANNEL_OUT_STEREO or AudioFormat.CHANNEL_OUT_FRONT_CENTER
            4 -> 204
            5 -> 220
            6 -> AudioFormat.CHANNEL_OUT_5POINT1
            7 -> 1276
            8 -> CHANNEL_OUT_7POINT1_SURROUND
            else -> 1
        }
        val durationInSeconds = durationInMicroseconds.convertTime(TimeUnit.MICROSECONDS, TimeUnit.SECONDS).toInt()
        val durationInNanoseconds = durationInMicroseconds.convertTime(TimeUnit.MICROSECONDS, TimeUnit.NANOSECONDS)

        /**
         * Used when no extractor format is supplied, as after parcelling. bufferSize is halved
         * because parseFormatInfo doubled the max input size: 32768 becomes 65536 and is stored
         * back as 32768.
         */
        val native: MediaFormat = nativeFormat ?: MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount).apply {
            putLong(MediaFormat.KEY_DURATION, durationInMicroseconds)
            putInt(MediaFormat.KEY_BIT_RATE, bitRate)
            putInt(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize / 2)
            putInt(MediaFormat.KEY_CHANNEL_MASK, this@FormatInfo.channelMode)
        }

        /**
         * The native format is passed as null, so it is rebuilt from the fields; the stored
         * channel mask is passed as non-null, so the count-based fallback is skipped.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readLong(),
            null
        )

        /**
         * The order must match the parcel constructor above; the native MediaFormat is not
         * written.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(bitRate)
            parcel.writeString(mimeType)
            parcel.writeInt(sampleRate)
            parcel.writeInt(bufferSize)
            parcel.writeInt(trackIndex)
            parcel.writeInt(channelMode)
            parcel.writeInt(channelCount)
            parcel.writeLong(durationInMicroseconds)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<FormatInfo> {
                override fun createFromParcel(source: Parcel) = FormatInfo(source)
                override fun newArray(size: Int): Array<FormatInfo?> = arrayOfNulls(size)
            }
        }

    }

    companion object {
        /** PCM Data is encoded [LITTLE_ENDIAN][java.nio.ByteOrder.LITTLE_ENDIAN] */
        @JvmField
        val PCM_BYTE_ORDER = ByteOrder.LITTLE_ENDIAN

        private const val KEY_MAX_BITRATE = "max-bitrate"

        private const val CHANNEL_OUT_5POINT1_SIDE = 6204
        private const val CHANNEL_OUT_7POINT1_SURROUND = 6396
        private const val CHANNEL_OUT_SIDE_LEFT = 0x800
        private const val CHANNEL_OUT_SIDE_RIGHT = 0x1000

        private val resources: Resources get() = SdkContext.getResources()

        /**
         * Reuses the video's resource id when it has one, otherwise its Uri; the Uri must then be
         * non-null, or this throws.
         */
        @JvmStatic
        fun create(videoSource: VideoSource): AudioSource =
            if (videoSource.hasResourceId()) AudioSource(videoSource.resourceId) else AudioSource(videoSource.uri!!)

        @JvmStatic
        fun create(file: File) = AudioSource(Uri.fromFile(file))

        /**
         * Bitrate falls back from KEY_BIT_RATE to "max-bitrate" to 128000. The buffer size is
         * twice the max input size, so the 32 KiB default becomes 65536. Sample rate defaults to
         * 44100 and channel count to 1.
         */
        fun parseFormatInfo(audioFormat: MediaFormat, trackIndex: Int) = FormatInfo(
            (if (audioFormat.containsKey(MediaFormat.KEY_BIT_RATE)) audioFormat.getInteger(MediaFormat.KEY_BIT_RATE) else null)
                ?: (if (audioFormat.containsKey(KEY_MAX_BITRATE)) audioFormat.getInteger(KEY_MAX_BITRATE) else null)
                ?: 128000,
            audioFormat.getStringOrDefault(MediaFormat.KEY_MIME, "UNKNOWN"),
            audioFormat.getIntOrDefault(MediaFormat.KEY_SAMPLE_RATE, 44100),
            audioFormat.getIntOrDefault(MediaFormat.KEY_MAX_INPUT_SIZE, 32 * 1024) * 2,
            trackIndex,
            if (audioFormat.containsKey(MediaFormat.KEY_CHANNEL_MASK)) {
                audioFormat.getInteger(MediaFormat.KEY_CHANNEL_MASK)
            } else null,
            audioFormat.getIntOrDefault(MediaFormat.KEY_CHANNEL_COUNT, 1),
            audioFormat.getLongOrDefault(MediaFormat.KEY_DURATION, 0L),
            audioFormat
        )

        /**
         * Picks the first audio track with the same mime test as createMediaExtractor, but does
         * not select it.
         */
        fun readFormatInfoFromHeader(extractor: MediaExtractor): FormatInfo? {
            repeat(extractor.trackCount) {
                val infoFormat = extractor.getTrackFormat(it)
                val mime = infoFormat.getString(MediaFormat.KEY_MIME)
                if (mime?.startsWith("audio/") == true) {
                    return parseFormatInfo(infoFormat, it)
                }
            }
            return null
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<AudioSource> {
            override fun createFromParcel(source: Parcel) = AudioSource(source)
            override fun newArray(size: Int): Array<AudioSource?> = arrayOfNulls(size)
        }

        @Suppress("unused")
        @JvmStatic
        @JvmOverloads
        fun create(uri: Uri, headers: Map<String, String>? = null) = AudioSource(uri, headers)

        /**
         * An id of 0 yields a NONE source, which has no data to open.
         */
        @JvmStatic
        fun create(resourceId: Int) = AudioSource(resourceId)

    }
}
