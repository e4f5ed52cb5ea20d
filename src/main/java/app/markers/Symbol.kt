/*
 * With only toString overridden, a Symbol equals nothing but itself.
 */
package app.markers

/** A named sentinel value, unequal to every other object. */
internal class Symbol(private val name: String) {
    override fun toString(): String = "<$name>"
}
