/*
 * Local files are used where they lie. Assets and other uris get a cache file named by the hex
 * hash of the uri string, so every call for the same uri finds the same file. toFile fills that
 * file once, resolve and isCached check whether it exists, and release deletes it so the next
 * toFile copies again.
 */
package app.layout

import android.content.res.AssetFileDescriptor
import android.net.Uri
import android.os.Parcelable
import android.util.Base64
import app.sdkcore.SdkContext
import java.io.File
import java.io.IOException
import java.net.URL

/**
 * Uri helpers. Assets are addressed as file:///android_asset/<name>. The content of any other
 * uri that is not a local file (content, http, https) is copied into the app's cache by toFile,
 * and the copy is used from then on.
 */
object UriUtils {
  private const val ASSET_PREFIX = "/android_asset/"

  @JvmStatic
  fun isAssetUri(uri: Uri): Boolean = uri.scheme == "file" && uri.path?.startsWith(ASSET_PREFIX) == true

  @JvmStatic
  fun getAssetName(uri: Uri): String = uri.path!!.substring(ASSET_PREFIX.length)

  /** A local file, an asset included. */
  @JvmStatic
  fun isFileUri(uri: Uri): Boolean = uri.scheme == null || uri.scheme == "file"

  /** A bare path becomes a file uri; any other uri is returned as it is. */
  @JvmStatic
  fun normalize(uri: Uri): Uri = if (uri.scheme == null && uri.path != null) Uri.fromFile(File(uri.path!!)) else uri

  /** The normalized uri, or the uri of its cached copy once one has been made. */
  @JvmStatic
  fun resolve(uri: Uri): Uri =
    cacheFile(uri)?.takeIf { !isAssetUri(uri) && it.exists() }?.let { Uri.fromFile(it) } ?: normalize(uri)

  /** Whether the content can be read as a local file: a local file, or a uri already copied. */
  @JvmStatic
  fun isCached(uri: Uri): Boolean = cacheFile(uri)?.exists() ?: true

  /** Drops the cached copy of uri, once it is read for the last time; it is copied again when needed. */
  @JvmStatic
  fun release(uri: Uri) {
    cacheFile(uri)?.delete()
  }

  /** A local file with the content of uri; assets and remote uris are copied into the cache once. */
  @JvmStatic
  fun toFile(uri: Uri): File {
    // A bare path is first turned into a file uri, and its path is then used directly without
    // copying.
    if (isFileUri(uri) && !isAssetUri(uri)) return File(normalize(uri).path!!)
    // Never null here, since only local non-asset uris lack a cache file and they returned above.
    val target = cacheFile(uri)!!
    if (!target.exists()) {
      target.parentFile?.mkdirs()
      val input = when {
        isAssetUri(uri) -> SdkContext.getContext().assets.open(getAssetName(uri))
        isRemote(uri) -> URL(uri.toString()).openStream()
        else -> SdkContext.getContext().contentResolver.openInputStream(uri) ?: throw IOException("Can't open $uri")
      }
      // The copy goes into a side file that is renamed afterwards. A copy that fails part way
      // therefore never appears under the target name that exists() checks.
      val part = File(target.path + ".part")
      input.use { source -> part.outputStream().use { source.copyTo(it) } }
      part.renameTo(target)
    }
    return target
  }

  @JvmStatic
  @Throws(IOException::class)
  fun openAssetFileDescriptor(uri: Uri): AssetFileDescriptor? = SdkContext.getContext().assets.openFd(getAssetName(uri))

  /** The image data of a base64 string, written to a cache file. */
  @JvmStatic
  fun fromBase64(value: String): Uri {
    val data = Base64.decode(value.substringAfter("base64,"), Base64.DEFAULT)
    // The name comes from the hash of the whole string, and the prefix keeps these files apart
    // from copies named by uri hashes. A later call with the same string rewrites the same file.
    val file = File(File(SdkContext.getContext().cacheDir, "uri_cache"), "base64_" + value.hashCode().toString(16))
    file.parentFile?.mkdirs()
    file.writeBytes(data)
    return Uri.fromFile(file)
  }

  @JvmStatic
  fun getIntQueryParameter(uri: Uri, key: String): Int? = uri.getQueryParameter(key)?.toIntOrNull()

  @JvmStatic
  fun toParcelableUri(uri: Uri?): Parcelable? = uri

  @JvmStatic
  fun prepareForParcel(uri: Uri?): Parcelable? = uri

  /**
   * A Parcelable that is not a Uri throws ClassCastException; null stays null.
   */
  @JvmStatic
  fun fromParcelableUri(parcelable: Parcelable?): Uri? = parcelable as Uri?

  @JvmStatic
  fun restoreFromParcel(parcelable: Parcelable?): Uri? = parcelable as Uri?

  private fun isRemote(uri: Uri) = uri.scheme == "http" || uri.scheme == "https"

  private fun cacheFile(uri: Uri): File? =
    if (isFileUri(uri) && !isAssetUri(uri)) null
    else File(File(SdkContext.getContext().cacheDir, "uri_cache"), uri.toString().hashCode().toString(16))
}
