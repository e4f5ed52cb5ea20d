/*
 * Provides two small property helpers. nullableProperty is a delegate that simply stores a
 * nullable value. fallback writes a value into a property reference and passes the value on.
 */
package app.layout

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KProperty

/** A plain property that starts out null. */
fun <T> nullableProperty(): ReadWriteProperty<Any?, T?> = object : ReadWriteProperty<Any?, T?> {
  // Each nullableProperty() call returns a new holder, so every delegated property keeps its own
  // value.
  private var value: T? = null

  override fun getValue(thisRef: Any?, property: KProperty<*>): T? = value

  override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
    this.value = value
  }
}

/** Stores this value in property, so later reads find it there, and returns it. */
infix fun <T> T.fallback(property: KMutableProperty0<T>): T {
  // Usable inline: compute() fallback ::cache stores the result in cache and also yields it.
  property.set(this)
  return this
}
