/*
 * Builds a random UUID-named path in the app cache directory without creating the file.
 */
package app.tempfile

import android.content.Context
import java.io.File
import java.util.UUID

object CacheFileProvider {

    fun newCacheFile(context: Context): File {
        val name = UUID.randomUUID().toString();
        return File(context.cacheDir, name);
    }
}
