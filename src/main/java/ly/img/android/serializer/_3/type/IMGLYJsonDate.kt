/*
 * Date that reads and writes ISO-8601 text with a numeric offset and compares at one-second
 * granularity.
 */
package ly.img.android.serializer._3.type

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

@WriteAsString
class IMGLYJsonDate : Date() {
    @Throws(ParseException::class)
    fun parseRaw(value: String) {
        // A trailing Z is rewritten to +00:00 so the offset pattern accepts it, and a null parse
        // result keeps the old time.
        time = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.ROOT).parse(value.replace("Z", "+00:00"))?.time
            ?: time
    }

    override fun toString(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.ROOT).format(this)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Date

        return abs(time - other.time) < 1000 /* Accuracy is 1 second */
    }
}
