/*
 * Typed MediaFormat getters return a default or null when a key is absent, and data-source setters
 * accept an AssetFileDescriptor and close it once the source is set. Scope helpers release an
 * extractor or retriever after a block runs. Callers set the source first, then read formats
 * inside the block.
 */
package app.time

import android.content.res.AssetFileDescriptor
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.os.Build
import java.io.IOException

/**
 * containsKey is checked first because getInteger throws on a missing key; for example,
 * getIntOr("width", 0) on a format without a width returns 0.
 */
fun MediaFormat.getIntOr(key: String, default: Int) = if (containsKey(key)) getInteger(key) else default
fun MediaFormat.setInt(key: String, value: Int) = setInteger(key, value)
fun MediaFormat.getFloatOr(key: String, default: Float) = if (containsKey(key)) getFloat(key) else default
fun MediaFormat.setFloat(key: String, value: Float) = setFloat(key, value)
/**
 * getString returns null for a missing key, so this getter needs no containsKey check.
 */
fun MediaFormat.getStringOr(key: String, default: String) = getString(key) ?: default
fun MediaFormat.setString(key: String, value: String) = setString(key, value)
fun MediaFormat.getLongOr(key: String, default: Long) = if (containsKey(key)) getLong(key) else default
fun MediaFormat.setLong(key: String, value: Long) = setLong(key, value)

/**
 * release runs in finally, so the extractor is freed whether block returns or throws, and it must
 * not be used afterwards.
 */
inline fun <A> MediaExtractor.useExtractor(block: (MediaExtractor) -> A): A = try {
    block(this)
} finally {
    release()
}

@Throws(IOException::class)
fun MediaExtractor.setExtractorDataSource(assetFileDescriptor: AssetFileDescriptor) {
    when {
        // A negative declared length marks an unknown length, so the whole descriptor is passed;
        // otherwise only the startOffset/length window is read.
        assetFileDescriptor.declaredLength < 0 -> {
            setDataSource(assetFileDescriptor.fileDescriptor)
        }
        else -> {
            setDataSource(
                assetFileDescriptor.fileDescriptor,
                assetFileDescriptor.startOffset,
                assetFileDescriptor.length
            )
        }
    }
    // The descriptor is closed once the source is set, so callers must not reuse it.
    assetFileDescriptor.close()
}

fun MediaMetadataRetriever.setRetrieverDataSource(assetFileDescriptor: AssetFileDescriptor) {
    when {
        assetFileDescriptor.declaredLength < 0 -> {
            setDataSource(assetFileDescriptor.fileDescriptor)
        }
        else -> {
            setDataSource(
                assetFileDescriptor.fileDescriptor,
                assetFileDescriptor.startOffset,
                assetFileDescriptor.length
            )
        }
    }
    assetFileDescriptor.close()
}

/** MediaMetadataRetriever is only AutoCloseable from API 29 on, so it is closed there only. */
inline fun <R> MediaMetadataRetriever.useRetrieverSafely(block: (MediaMetadataRetriever) -> R): R {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        this.use { block(it) }
    } else {
        // Below Q the retriever stays open after block, and releasing it is left to the caller.
        block(this)
    }
}

fun MediaFormat.getLongOrNull(key: String): Long? {
    return if (containsKey(key)) getLong(key) else null
}

inline fun MediaFormat.getLongOrDefault(key: String, default: () -> Long): Long {
    return if (containsKey(key)) getLong(key) else default()
}

fun MediaFormat.getIntOrNull(key: String): Int? {
    return if (containsKey(key)) getInteger(key) else null
}

inline fun MediaFormat.getIntOrDefault(key: String, default: () -> Int): Int {
    return if (containsKey(key)) getInteger(key) else default()
}

fun MediaFormat.getFloatOrNull(key: String): Float? {
    return if (containsKey(key)) getFloat(key) else null
}

inline fun MediaFormat.getFloatOrDefault(key: String, default: () -> Float): Float {
    return if (containsKey(key)) getFloat(key) else default()
}

/**
 * The default applies only when the key is absent, so the result is String?.
 */
inline fun MediaFormat.getStringOrDefault(key: String, default: () -> String): String? {
    return if (containsKey(key)) getString(key) else default()
}
