package app.time

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

/** A property delegate that holds its value weakly, so the property reads null once it is collected. */
class WeakReferenceDelegate<T : Any>(value: T?) {
  private var reference = WeakReference(value)

  operator fun getValue(thisRef: Any?, property: KProperty<*>): T? = reference.get()

  operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
    reference = WeakReference(value)
  }
}
