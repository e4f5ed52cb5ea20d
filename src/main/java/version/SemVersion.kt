/*
 * Holds a major.minor.patch version that parse and set fill from text; equals, hashCode and
 * compareTo all rely on the same three mutable fields, so ordering agrees with equality.
 */
package version

import java.text.ParseException

@Suppress("unused")
open class SemVersion(major: Int = 0, minor: Int = 0, patch: Int = 0) : Comparable<SemVersion> {
    var major: Int = major
    var minor: Int = minor
    var patch: Int = patch

    companion object {
        /**
         * find takes the first digit run anywhere in the text, so "v1.2-beta" yields 1.2.0.
         */
        private val REGEX: Regex = "([0-9]+)[.]?([0-9]*)[.]?([0-9]*)".toRegex()

        @JvmStatic
        @Throws(ParseException::class)
        fun parse(version: String) = SemVersion().apply { set(version) }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes makes an instance unequal to a subclass instance with the same
        // numbers.
        if (javaClass != other?.javaClass) return false

        other as SemVersion

        if (major != other.major) return false
        if (minor != other.minor) return false
        if (patch != other.patch) return false

        return true
    }

    override fun hashCode(): Int {
        var result = major
        result = 31 * result + minor
        result = 31 * result + patch
        return result
    }

    @Throws(ParseException::class)
    fun set(version: String) {
        REGEX.find(version)?.groupValues?.also { (_, majorString, minorString, patchString) ->
            major = majorString.toIntOrNull() ?: 0
            minor = minorString.toIntOrNull() ?: 0
            patch = patchString.toIntOrNull() ?: 0
        } ?: throw ParseException("Version string \"$version\" is not in SemVersion Format", 0)
    }

    override fun compareTo(other: SemVersion): Int {
        // c is true when this sorts first, checking major, then minor, then patch; 1.2.3 against
        // 1.3.0 gives -1.
        val c = when {
            major < other.major -> true
            major == other.major -> when {
                minor < other.minor -> true
                minor == other.minor -> patch < other.patch
                else -> false
            }
            else -> false
        }

        return when {
            c -> -1
            major == other.major && minor == other.minor && patch == other.patch -> 0
            else -> 1
        }
    }

    override fun toString() = "$major.$minor.$patch"
}
