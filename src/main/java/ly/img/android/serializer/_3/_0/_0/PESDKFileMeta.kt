/*
 * platform defaults to ANDROID, the enum's only constant, and WriteAsString plus toString write it
 * as its lowercase value. version and createdAt must be set.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.IMGLYJsonDate
import ly.img.android.serializer._3.type.WriteAsString

/**
 * Who wrote the file and when.
 */
class PESDKFileMeta {
    var platform: Platform = Platform.ANDROID
    lateinit var version: String
    lateinit var createdAt: IMGLYJsonDate

    @WriteAsString
    enum class Platform(private val value: String) {
        ANDROID("android");

        override fun toString(): String = value
    }
}
