/*
 * A file uri or a bare path gives its path directly, and a content uri is queried for its single
 * data column. Other schemes, an empty cursor, a null cursor or a query that throws all give null.
 */
package app.layout

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/**
 * Finds the file behind a [Uri], for APIs that take a path.
 */
object UriPathResolver {

    /** The path of a file Uri, the data column a content provider gives for its Uri, else null. */
    @JvmStatic
    fun getRealPath(context: Context, uri: Uri): String? = when (uri.scheme) {
        null, ContentResolver.SCHEME_FILE -> uri.path
        ContentResolver.SCHEME_CONTENT -> try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }
        } catch (e: Exception) {
            null
        }
        else -> null
    }
}
