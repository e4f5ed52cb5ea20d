package audio

import android.net.Uri
import app.sdkcore.SdkContext
import java.io.FileDescriptor
import java.io.OutputStream

/**
 * Opens the file or content behind an output [Uri] for writing, through the app's content
 * resolver (which opens file Uris as files).
 */
object UriStreams {

    /** A new stream that writes [uri] from its start; null if the provider has none. */
    @JvmStatic
    fun openOutputStream(uri: Uri): OutputStream? =
        SdkContext.getContext().contentResolver.openOutputStream(uri, "wt")

    /** A descriptor open for reading and writing [uri], as a muxer writes its file. */
    @JvmStatic
    fun openFileDescriptor(uri: Uri): FileDescriptor? =
        SdkContext.getContext().contentResolver.openFileDescriptor(uri, "rw")?.fileDescriptor
}
