/*
 * Shows one audio track in a list row with title, artist, duration, cover and a selected state.
 * bindData(data) fills the labels at once from the track asset and sets the item's own thumbnail
 * when it has one. createAsyncData reads title, artist, duration and, when there is no thumbnail,
 * a cover from the same asset into an ArtistInfo. The two-argument bindData then writes that
 * ArtistInfo over the labels, formats the duration as minutes and seconds, and shows the cover. A
 * click on the content holder dispatches the item click and then the selection.
 */
package ly.img.android.pesdk.ui.viewholder

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView

import androidx.annotation.Keep

import audio.AudioStrings

import kotlin.math.floor
import kotlin.math.roundToInt

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem
import ly.img.android.pesdk.ui.widgets.ImageSourceView

@Keep
class AudioTrackViewHolder @Keep constructor(view: View) : ItemAdapter.ItemViewHolder<AudioTrackItem, AudioTrackViewHolder.ArtistInfo>(view), View.OnClickListener {
    data class ArtistInfo(val title: String, val artist: String, val durationInSeconds: Int, val cover: Bitmap?)

    /**
     * Decoded lazily, at most once per holder, as a 64 dp square scaled by uiDensity; with
     * uiDensity 2.5 each side is 160 px.
     */
    private val defaultCover: Bitmap? by lazy {
        ImageSource.create(
                AudioStrings.Icons.defaultCover
        ).getBitmap(
            (uiDensity * 64).roundToInt(),
            (64 * uiDensity).roundToInt(),
            true
        )
    }
    private val assetConfig: AssetConfig
    private val imageView: ImageSourceView?
    private val labelView: TextView?
    private val artistView: TextView?
    private val durationView: TextView?
    private val playPauseIconView: View?
    private val contentHolder: View?
    override fun onClick(view: View) {
        dispatchOnItemClick()
        dispatchSelection()
    }

    /**
     * Selecting a row also enables its play/pause icon, and deselecting disables it.
     */
    override fun setSelectedState(selected: Boolean) {
        contentHolder?.isSelected = selected
        playPauseIconView?.isEnabled = selected
    }

    override fun createAsyncData(data: AudioTrackItem): ArtistInfo? {
        val asset = data.getAsset(
            assetConfig.getAssetMap(
                AudioTrackAsset::class.java
            )
        )
        // Stays null when the asset map has no asset for this item, so no ArtistInfo is produced.
        var artistInfo: ArtistInfo? = null
        if (asset != null) {
            val title = asset.fetchTitle()
            val artist = asset.fetchArtist()
            val duration = asset.fetchDuration()
            var cover: Bitmap? = null
            // The cover is fetched only when the item has no thumbnail of its own and an image
            // view exists; otherwise it stays null and the image view keeps what bindData(data)
            // set.
            if (!data.hasThumbnail() && imageView != null) {
                cover = asset.fetchCover()
                if (cover == null) {
                    cover = defaultCover
                }
            }
            artistInfo = ArtistInfo(title, artist, duration, cover)
        }
        return artistInfo
    }

    override fun bindData(data: AudioTrackItem) {
        val asset = data.getAsset(
            assetConfig.getAssetMap(
                AudioTrackAsset::class.java
            )
        )
        // The empty-string fallback clears text from an earlier bind when the asset cannot be
        // found.
        labelView?.text = asset?.title ?: ""
        artistView?.text = asset?.artist ?: ""
        if (data.hasThumbnail()) {
            val source = data.thumbnailSource
            if (source != null) {
                imageView?.setImageSource(source)
            }
        }
    }

    override fun bindData(data: AudioTrackItem, artistInfo: ArtistInfo) {
        super.bindData(data, artistInfo)
        labelView?.text = artistInfo.title
        artistView?.text = artistInfo.artist
        if (durationView != null) {
            val duration = artistInfo.durationInSeconds.toLong()
            // For 125 seconds, minutes is floor(125 / 60) = 2 and the seconds argument is 125 -
            // 120 = 5.
            val minutes = floor(duration / 60f).toLong()
            durationView.text = durationView.resources.getString(
                AudioStrings.Texts.durationFormat,
                minutes,
                (duration - minutes * 60f).toLong()
            )
        }
        if (artistInfo.cover != null) {
            imageView?.setImageBitmap(artistInfo.cover)
        }
    }

    /**
     * Any id missing from the layout leaves its field null, and every use checks for that; the
     * click listener is attached only if the content holder exists.
     */
    init {
        assetConfig = stateHandler.getStateModel(
            AssetConfig::class.java
        )
        imageView = view.findViewById(AudioStrings.Ids.imageView)
        labelView = view.findViewById(AudioStrings.Ids.labelView)
        artistView = view.findViewById(AudioStrings.Ids.artistView)
        durationView = view.findViewById(AudioStrings.Ids.durationView)
        playPauseIconView = view.findViewById(AudioStrings.Ids.playPauseIcon)
        contentHolder = view.findViewById<View>(AudioStrings.Ids.contentHolder)?.apply {
            setOnClickListener(this@AudioTrackViewHolder)
        }
    }
}
