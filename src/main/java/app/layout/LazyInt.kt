package app.layout

import kotlin.reflect.KProperty

class LazyInt(initializer: () -> Int) {
    var initializer: () -> Int = initializer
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
     * Does not set initialized, so a later first read still runs initializer and overwrites v.
     */
    fun setValues(v: Int) { value = v }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): Int = getOrInit()

    operator fun setValue(thisRef: Any?, property: KProperty<*>, t: Int) { setValues(t) }

    override fun toString(): String = getOrInit().toString()
}
