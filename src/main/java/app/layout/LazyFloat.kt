/*
 * Caches a Float computed by initializer on first read, serving as a property delegate through
 * getValue and setValue.
 */
package app.layout

import kotlin.reflect.KProperty

class LazyFloat(initializer: () -> Float) {
    var initializer: () -> Float = initializer
    var value: Float = Float.NaN
    var initialized: Boolean = false

    fun getOrInit(): Float {
        if (!initialized) {
            // The flag is set first, so a read inside initializer returns NaN.
            initialized = true
            value = initializer()
        }
        return value
    }

    /**
     * Marks initialized too, so initializer never runs afterward.
     */
    fun setValues(v: Float) { value = v; initialized = true }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): Float = getOrInit()

    operator fun setValue(thisRef: Any?, property: KProperty<*>, t: Float) { setValues(t) }

    override fun toString(): String = getOrInit().toString()
}
