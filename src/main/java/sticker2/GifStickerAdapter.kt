/*
 * Shows paged Giphy results in a RecyclerView. Each holder is a bare ImageView whose height
 * follows its width. Binding loads the sticker's original image through the shared loader, and a
 * tap fetches the file and hands it to the enclosing CustomStickersFragment as an image sticker
 * asset.
 */
package sticker2

import android.net.Uri
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView
import customsticker.CustomStickersFragment
import customsticker.StickerImageLoader
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.giphy.data.Data

/**
 * The grid of Giphy stickers: each cell is as high as [ratio] times its width and shows the
 * sticker's image; a tap hands the sticker to the sticker tool, which adds it.
 */
class GifStickerAdapter(
    private val imageLoader: StickerImageLoader,
    private val ratio: Float,
) : PagingDataAdapter<Data, GifStickerAdapter.StickerViewHolder>() {

    class StickerViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
        val imageView = object : ImageView(parent.context) {
            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                val width = MeasureSpec.getSize(widthMeasureSpec)
                // The height spec is ignored: a width of 300 at ratio 0.75 gives a height of 225.
                setMeasuredDimension(width, (width * ratio).roundToInt())
            }
        }
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        return StickerViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
        // getItem gives null for a placeholder that is not loaded yet; the cell is then left
        // unbound.
        val sticker = getItem(position) ?: return
        val url = sticker.images.original.url
        holder.imageView.contentDescription = sticker.title
        imageLoader.load(url, holder.imageView)
        // The listener is set again on every bind, so a reused holder always acts on the sticker
        // it shows now.
        holder.imageView.setOnClickListener { view ->
            val fragment = FragmentManager.findFragment<CustomStickersFragment>(view)
            // The asset id is giphy_ plus the Giphy id, so picking the same sticker twice yields
            // the same id.
            imageLoader.fetch(url) { file ->
                fragment.selectSticker(ImageStickerAsset("giphy_" + sticker.id, ImageSource.create(Uri.fromFile(file))))
            }
        }
    }
}
