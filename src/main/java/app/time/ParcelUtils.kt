package app.time

import android.os.Parcel

/**
 * Writes and reads single values of a known class, as the settings delegates parcel them.
 */
object ParcelUtils {

    @JvmStatic
    fun writeValue(dest: Parcel, value: Any?, type: Class<*>?) {
        dest.writeValue(value)
    }

    @JvmStatic
    fun readValue(source: Parcel, type: Class<*>?): Any? =
        source.readValue(type?.classLoader ?: ParcelUtils::class.java.classLoader)

    /**
     * The class to instantiate for a declared collection class: the class itself, or a plain
     * implementation when it is an interface or abstract.
     */
    @JvmStatic
    fun instantiableClassOf(type: Class<*>): Class<*> = when {
        !type.isInterface && !java.lang.reflect.Modifier.isAbstract(type.modifiers) -> type
        Set::class.java.isAssignableFrom(type) -> java.util.LinkedHashSet::class.java
        else -> java.util.ArrayList::class.java
    }
}
