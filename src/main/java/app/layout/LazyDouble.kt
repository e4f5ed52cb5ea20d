/*
 * Caches a Double computed by initializer on first read; getValue and setValue let it serve as a
 * property delegate.
 */
package app.layout

import kotlin.reflect.KProperty

class LazyDouble(initializer: () -> Double) {
    var initializer: () -> Double = initializer
    var value: Double = Double.NaN
    var initialized: Boolean = false

    fun getOrInit(): Double {
        if (!initialized) {
            // Set before calling initializer, so a read from inside initializer returns NaN rather
            // than recursing.
            initialized = true
            value = initializer()
        }
        return value
    }

    /**
     * Sets initialized, so a later read returns v without running initializer.
     */
    fun setValues(v: Double) { value = v; initialized = true }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): Double = getOrInit()

    operator fun setValue(thisRef: Any?, property: KProperty<*>, t: Double) { setValues(t) }

    override fun toString(): String = getOrInit().toString()
}
