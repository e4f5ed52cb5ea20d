package ly.img.android.pesdk.backend.model.config

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import app.layout.fallback

import androidx.annotation.WorkerThread

import java.util.UUID

import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.AssetResolver

/**
 * AudioTrack.
 */
@Keep
class AudioTrackAsset : AbstractAsset {

    val audioSource: AudioSource

    var title: String? = null
    var artist: String? = null

    // IF < 0 --> Try to read length from metadata
    internal var durationInSeconds: Int = -1

    // If null --> Try to read from metadata else NO thumbnail
    internal var cover: ImageSource? = null

    /**
     * Generates a random id, so two assets built from the same source never share an id.
     */
    @JvmOverloads
    constructor(
        audioSource: AudioSource,
        title: String? = null,
        artist: String? = null,
        durationInSeconds: Int = -1,
        cover: ImageSource? = null
    ) : this("imgly_audio_unknown_${UUID.randomUUID()}", audioSource, title, artist, durationInSeconds, cover)

    @JvmOverloads
    constructor(
        id: String,
        audioSource: AudioSource,
        title: String? = null,
        artist: String? = null,
        durationInSeconds: Int = -1,
        cover: ImageSource? = null
    ) : super(id) {
        this.audioSource = audioSource
        this.title = title
        this.artist = artist
        this.durationInSeconds = durationInSeconds
        this.cover = cover
    }

    /**
     * Reads must follow the exact order used in writeToParcel. audioSource is asserted non-null
     * because it is always written from a non-null property.
     */
    constructor(parcel: Parcel) : super(parcel) {
        audioSource = parcel.readParcelable<AudioSource>(AudioSource::class.java.classLoader)!!
        title = parcel.readString()
        artist = parcel.readString()
        durationInSeconds = parcel.readInt()
        cover = parcel.readParcelable(ImageSource::class.java.classLoader)
    }

    /**
     * This row is used to set the context type for the config parser. If the user
     * is able to add it's own configs it require to Override the getConfigType method
     * according to the class which returns this config type row.
     *
     * @return the class type of your config class extended from this class
     */
    override fun getConfigType(): Class<AudioTrackAsset> {
        return AudioTrackAsset::class.java
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(audioSource, flags)
        dest.writeString(title)
        dest.writeString(artist)
        dest.writeInt(durationInSeconds)
        dest.writeParcelable(cover, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fetches the title of the audio track and returns it.
     *
     * @see [FETCH_ARTISTS_FROM_METADATA]
     */
    @WorkerThread
    fun fetchTitle(): String {
        // The title lookup is also gated by FETCH_ARTISTS_FROM_METADATA. With no explicit title,
        // and with the flag off or no title in the metadata, the result is an empty string and
        // never null.
        return this.title ?: FETCH_ARTISTS_FROM_METADATA.takeIf { it }?.run {
            audioSource.fetchMetadata().title fallback ::title
        } ?: ""
    }

    /**
     * Fetches the artist of the audio track and returns it.
     *
     * @see [FETCH_ARTISTS_FROM_METADATA]
     */
    @WorkerThread
    fun fetchArtist(): String {
        return this.artist ?: FETCH_ARTISTS_FROM_METADATA.takeIf { it }?.run {
            audioSource.fetchMetadata().artist fallback ::artist
        } ?: ""
    }

    /**
     * Fetches the cover/thumbnail of the audio track.
     *
     * @see [FETCH_THUMBNAIL_FROM_METADATA]
     */
    @WorkerThread
    fun fetchCoverImageSource(): ImageSource? {
        // Only the presence of a cover in the metadata is checked. The returned ImageSource is
        // built from the audio source itself, not from that cover object. The result is null when
        // nothing is found or the flag is off.
        return this.cover ?: FETCH_THUMBNAIL_FROM_METADATA.takeIf { it }?.run {
            (if (audioSource.fetchMetadata().cover != null) {
                ImageSource.create(audioSource)
            } else {
                null
            }) fallback ::cover
        }
    }

    /**
     * Fetches/resolves the cover bitmap via [AudioTrackAsset.fetchCoverImageSource] and returns it.
     *
     * @see [FETCH_THUMBNAIL_FROM_METADATA]
     */
    @WorkerThread
    fun fetchCover(): Bitmap? {
        return fetchCoverImageSource()?.bitmap
    }

    /**
     * Fetches the duration in seconds of the audio track and return it.
     * If couldn't be fetched, this will return `-1` instead.
     *
     * @see [FETCH_ARTISTS_FROM_METADATA]
     */
    fun fetchDuration(): Int {
        // A stored value of 0 counts as unknown, like any negative one, so the format info is
        // consulted. This lookup is also gated by FETCH_ARTISTS_FROM_METADATA, and -1 means no
        // length could be found.
        return this.durationInSeconds.takeIf { it > 0 }
            ?: FETCH_ARTISTS_FROM_METADATA.takeIf { it }?.run {
                (audioSource.fetchFormatInfo()?.durationInSeconds ?: -1) fallback ::durationInSeconds
            } ?: -1
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<AudioTrackAsset> {
            override fun createFromParcel(source: Parcel): AudioTrackAsset {
                return AudioTrackAsset(source)
            }

            override fun newArray(size: Int): Array<AudioTrackAsset?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * This changes the default behavior of the [AudioTrackAsset.fetchArtist] method in a way that it will fetch the
         * artist from the metadata of the audio source.
         *
         * This is enabled by default.
         *
         * Default: `true`
         */
        @JvmField
        var FETCH_ARTISTS_FROM_METADATA = true

        /**
         * This changes the default behavior of the [AudioTrackAsset.fetchCoverImageSource] method in a way that it
         * will fetch the cover/thumbnail from the metadata of the audio source.
         *
         * This is enabled by default.
         *
         * Default: `true`
         */
        @JvmField
        var FETCH_THUMBNAIL_FROM_METADATA = true

        @JvmStatic
        fun createTemporaryAsset(
            assetResolver: AssetResolver<AudioTrackAsset>? = null,
            id: String,
            audioSource: AudioSource,
            title: String? = null,
            artist: String? = null,
            durationInSeconds: Int = -1,
            cover: ImageSource? = null
        ): AudioTrackAsset {
            // The asset is flagged as temporary right after construction. assetResolver may be
            // null.
            return AudioTrackAsset(
                id,
                audioSource,
                title,
                artist,
                durationInSeconds,
                cover
            ).apply { flagAsTemporary(assetResolver) }
        }

        @JvmStatic
        fun createTemporaryAsset(
            assetResolver: AssetResolver<AudioTrackAsset>? = null,
            audioSource: AudioSource,
            title: String? = null,
            artist: String? = null,
            durationInSeconds: Int = -1,
            cover: ImageSource? = null
        ): AudioTrackAsset {
            // Uses the same random-id scheme as the secondary constructor.
            return createTemporaryAsset(
                assetResolver,
                "imgly_audio_unknown_${UUID.randomUUID()}",
                audioSource,
                title,
                artist,
                durationInSeconds,
                cover
            )
        }
    }
}
