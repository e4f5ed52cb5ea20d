/*
 * Fetches each image to a local file on a background thread, then decodes it on the main thread
 * into the waiting view.
 */
package customsticker

import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import android.widget.ImageView
import app.layout.UriUtils
import java.io.File
import java.io.IOException
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Loads sticker images from their addresses off the main thread: each is copied into the app's
 * cache once and read from there.
 */
class StickerImageLoader {

    /**
     * Shows the image at [url] in [view], unless the view is bound to another address by then.
     */
    fun load(url: String, view: ImageView) {
        // The tag marks the address the view waits for, and a later load on the same view replaces
        // it, so the older result is dropped.
        view.tag = url
        // Clears the old picture so it isn't shown while the new one loads.
        view.setImageBitmap(null)
        fetch(url) { file ->
            if (view.tag == url) view.setImageBitmap(BitmapFactory.decodeFile(file.path))
        }
    }

    /**
     * Hands the local copy of the image at [url] to [done] on the main thread; an image that can't
     * be fetched hands on nothing.
     */
    fun fetch(url: String, done: (File) -> Unit) {
        ThreadUtils.runInBackground {
            try {
                val file = UriUtils.toFile(Uri.parse(url))
                ThreadUtils.runOnMainThread { done(file) }
            } catch (e: IOException) {
                Log.w("StickerImageLoader", "Can't load $url", e)
            }
        }
    }
}
