/*
 * Builds Intents that let the user pick images or videos from shared storage. On Android 13 and
 * later it uses the system photo picker when PhotoPickerSupport reports it available, and
 * ACTION_PICK otherwise. Both paths then get the same URI, MIME type and read-permission flag.
 */
package app.view

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

object MediaPickIntents {
    fun createPickIntent(
        data: Uri,
        type: String,
        allowMultiple: Boolean,
    ): Intent {
        val intent =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && PhotoPickerSupport.isAvailable()) {
                Intent(MediaStore.ACTION_PICK_IMAGES).apply {
                    if (allowMultiple) {
                        // The photo picker allows several items only when this maximum is set;
                        // without it the user picks one.
                        putExtra(
                            MediaStore.EXTRA_PICK_IMAGES_MAX,
                            MediaStore.getPickImagesMaxLimit(),
                        )
                    }
                }
            } else {
                Intent(Intent.ACTION_PICK).apply {
                    @Suppress("DEPRECATION")
                    putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
                }
            }
        // setDataAndType sets both at once because setData and setType each clear the other.
        return intent
            .setDataAndType(data, type)
            .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf(type))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    @JvmStatic
    fun createImagePickIntent(allowMultiple: Boolean): Intent =
        createPickIntent(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*", allowMultiple)

    @JvmStatic
    fun createVideoPickIntent(allowMultiple: Boolean): Intent =
        createPickIntent(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*", allowMultiple)
}
