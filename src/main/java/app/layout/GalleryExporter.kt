/*
 * Creates MediaStore entries for exports in the shared Pictures or Movies collection, and later
 * marks them as finished. createGalleryUri chooses Movies and the video collection only for
 * VIDEO_MP4. On Android 10 and later it sets a relative path and IS_PENDING to 1, which keeps the
 * entry hidden from other apps until publishToGallery clears the flag. On older versions it
 * creates the folder on external storage and stores the absolute file path in DATA. The file is
 * written through the returned Uri between the two calls.
 */
package app.layout

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import app.editor.types.ExportFormat
import app.sdkcore.SdkContext
import java.io.File

/**
 * Puts exports into the device gallery: [createGalleryUri] makes the gallery entry (pending until
 * [publishToGallery] on Android 10 and later), in the folder [dirName] of Pictures or Movies.
 */
object GalleryExporter {

    /**
     * Returns null when the resolver can't insert the entry.
     */
    @JvmStatic
    fun createGalleryUri(context: Context, format: ExportFormat, dirName: String, baseName: String): Uri? {
        val isVideo = format == ExportFormat.VIDEO_MP4
        val values = ContentValues().apply {
            // A format with no extension gives a display name of baseName alone.
            put(MediaStore.MediaColumns.DISPLAY_NAME, baseName + (format.fileExtension ?: ""))
            // containerName serves as the MIME type.
            put(MediaStore.MediaColumns.MIME_TYPE, format.containerName)
        }
        val baseDirectory = if (isVideo) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // An empty dirName puts the entry directly into Pictures or Movies; otherwise the path
            // becomes something like "Movies/Exports".
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, if (dirName.isEmpty()) baseDirectory else "$baseDirectory/$dirName")
            // A pending entry stays hidden until publishToGallery sets the flag back to 0.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1)
        } else {
            // mkdirs creates any missing parent folders and does nothing if the folder already
            // exists.
            @Suppress("DEPRECATION")
            val directory = File(Environment.getExternalStoragePublicDirectory(baseDirectory), dirName).apply { mkdirs() }
            @Suppress("DEPRECATION")
            values.put(MediaStore.MediaColumns.DATA, File(directory, baseName + (format.fileExtension ?: "")).absolutePath)
        }
        val collection = if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        return context.contentResolver.insert(collection, values)
    }

    /** Makes the gallery entry, then hands its Uri (null if none could be made) to [callback]. */
    @JvmStatic
    fun requestGalleryUri(activity: Activity, format: ExportFormat, dirName: String, baseName: String, callback: (Uri?) -> Unit) {
        // Runs on the calling thread, so the callback fires before this method returns.
        callback(createGalleryUri(activity, format, dirName, baseName))
    }

    /** Shows the finished entry [uri] in the gallery. */
    @JvmStatic
    fun publishToGallery(uri: Uri) {
        // Before Android 10 the entry was never marked pending, so there is nothing to clear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }
            SdkContext.getContext().contentResolver.update(uri, values, null, null)
        }
    }
}
