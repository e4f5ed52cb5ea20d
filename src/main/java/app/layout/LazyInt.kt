/*
 * Caches an Int computed by initializer on first read, serving as a property delegate through
 * getValue and setValue.
 */
package app.layout

import kotlin.reflect.KProperty

class LazyInt(initializer: () -> Int) {
    var initializer: () -> Int = initializer
    /**
     * Int has no NaN, so Int.MIN_VALUE is what a read inside initializer sees, since initialized
     * is set before initializer runs.
     */
    var value: Int = Int.MIN_VALUE
    var initialized: Boolean = false

    fun getOrInit(): Int {
        if (!initialized) {
            initialized = true
            value = initializer()
        }
        return value
    }

    /**
     * Sets initialized, so a later read returns v without running initializer.
     */
    fun setValues(v: Int) { value = v; initialized = true }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): Int = getOrInit()

    operator fun setValue(thisRef: Any?, property: KProperty<*>, t: Int) { setValues(t) }

    override fun toString(): String = getOrInit().toString()
}
