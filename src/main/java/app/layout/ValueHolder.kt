/*
 * Implements app.state2.ValueHolder by plain reads and writes of one field, with no locking.
 */
package app.layout

/**
 * A slot for one value, handed to a function that fills it in.
 */
class ValueHolder<T>(private var held: T) : app.state2.ValueHolder<T> {
    override fun getValue(): T = held

    override fun setValue(value: T) {
        held = value
    }
}
