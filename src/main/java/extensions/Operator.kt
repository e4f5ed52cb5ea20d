/*
 * Picks the intent extra accessor by the declared type: any type assignable to Parcelable goes
 * through the parcelable calls, and everything else through the serializable ones.
 */
package extensions

import android.content.Intent
import android.os.Parcelable
import java.io.Serializable
import kotlin.reflect.KClass

/**
 * Reads and writes typed intent extras: Parcelable types as parcelables, all others (enums,
 * strings, boxed primitives) as serializables.
 */
object Operator {

    @JvmStatic
    fun getExtra(intent: Intent, key: String, type: KClass<*>): Any? =
        if (Parcelable::class.java.isAssignableFrom(type.java)) {
            intent.getParcelableExtra<Parcelable>(key)
        } else {
            intent.getSerializableExtra(key)
        }

    @JvmStatic
    fun putExtra(intent: Intent, key: String, type: KClass<*>, value: Any?) {
        if (Parcelable::class.java.isAssignableFrom(type.java)) {
            // A non-null value that doesn't match the chosen kind fails its cast with
            // ClassCastException, while null passes.
            intent.putExtra(key, value as Parcelable?)
        } else {
            intent.putExtra(key, value as Serializable?)
        }
    }
}
