/*
 * Caches a value of any type, null included, computed by initializer on first read; the
 * Uninitialized marker, compared by identity, separates an unset holder from a stored null.
 */
package app.layout

import kotlin.reflect.KProperty

class LazyValue<T>(initializer: () -> T) {
    var initializer: () -> T = initializer
    @Volatile var value: Any? = Uninitialized

    val isInitialized: Boolean
        get() = value !== Uninitialized

    /**
     * If value still holds the marker after a second check, initializer runs and its result is
     * stored and returned.
     */
    fun getOrInit(): T = value.let {
        if (it === Uninitialized) {
            value.let {
                if (it === Uninitialized) {
                    value = Uninitialized
                    initializer().apply { value = this }
                } else {
                    @Suppress("UNCHECKED_CAST")
                    it as T
                }
            }
        } else {
            @Suppress("UNCHECKED_CAST")
            it as T
        }
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = getOrInit()

    fun setValues(v: T) { value = v }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, t: T) { setValues(t) }

    /**
     * Checks isInitialized first, so printing never triggers initializer.
     */
    override fun toString(): String = if (isInitialized) "${getOrInit()}" else "PreInit value not initialized yet."
}
