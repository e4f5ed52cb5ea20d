/*
 * A Long property delegate computed on first read. getOrInit runs initializer once and caches the
 * result. A write through setValue or setValues replaces the value and stops initializer from
 * running afterwards.
 */
package app.layout

import kotlin.reflect.KProperty

class LazyLong(initializer: () -> Long) {
    var initializer: () -> Long = initializer
    var value: Long = Long.MIN_VALUE
    var initialized: Boolean = false

    fun getOrInit(): Long {
        if (!initialized) {
            // The flag is set before initializer runs. If initializer throws, later reads return
            // Long.MIN_VALUE without trying again. A read from inside initializer also gets
            // Long.MIN_VALUE instead of recursing.
            initialized = true
            value = initializer()
        }
        return value
    }

    /**
     * Sets initialized, so a later read returns v without running initializer.
     */
    fun setValues(v: Long) { value = v; initialized = true }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): Long = getOrInit()

    operator fun setValue(thisRef: Any?, property: KProperty<*>, t: Long) { setValues(t) }

    override fun toString(): String = getOrInit().toString()
}
