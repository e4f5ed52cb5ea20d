package app.sdkcore;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * The kind of media behind a uri, from its content type or else its file extension.
 */
public enum MediaType {
    IMAGE,
    VIDEO,
    UNKNOWN;

    public static MediaType fromUri(Uri uri) {
        String type = SdkContext.getContext().getContentResolver().getType(uri);
        if (type == null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        }
        if (type == null) {
            return UNKNOWN;
        } else if (type.startsWith("video/")) {
            return VIDEO;
        } else if (type.startsWith("image/")) {
            return IMAGE;
        }
        return UNKNOWN;
    }
}
