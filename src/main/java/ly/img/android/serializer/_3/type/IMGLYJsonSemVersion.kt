/*
 * Semantic version that is written as a string; parse starts from 0.0.0 and lets the inherited set
 * read the parts from the text.
 */
package ly.img.android.serializer._3.type

import java.text.ParseException

import version.SemVersion

@WriteAsString
class IMGLYJsonSemVersion(major: Int = 0, minor: Int = 0, patch: Int = 0) : SemVersion(major, minor, patch) {
    companion object {
        @JvmStatic
        @Throws(ParseException::class)
        fun parse(version: String): IMGLYJsonSemVersion {
            return IMGLYJsonSemVersion().apply {
                set(version)
            }
        }
    }
}
