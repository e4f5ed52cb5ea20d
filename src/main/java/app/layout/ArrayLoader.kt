/*
 * Reads a typed array resource of class names into Class objects checked against a given type.
 * Nested array references are flattened depth first, so the classes come out in resource order.
 */
package app.layout

import android.util.TypedValue
import app.sdkcore.SdkContext
import kotlin.reflect.KClass

/**
 * The classes named in an array resource, in order. An item that refers to another array resource
 * is replaced by that array's classes.
 */
fun <T : Any> recursiveClassArrayLoad(arrayRes: Int, type: Class<T>): Array<Class<out T>> {
  val classes = ArrayList<Class<out T>>()
  loadClasses(arrayRes, type, classes)
  // A generic Array<Class<out T>> can't be created directly, so a zero-length Class array is made
  // through reflection and cast.
  @Suppress("UNCHECKED_CAST")
  return classes.toArray(java.lang.reflect.Array.newInstance(Class::class.java, 0) as Array<Class<out T>>)
}

fun <T : Any> recursiveClassArrayLoad(arrayRes: Int, type: KClass<T>): Array<Class<out T>> =
  recursiveClassArrayLoad(arrayRes, type.java)

private fun <T : Any> loadClasses(arrayRes: Int, type: Class<T>, into: MutableList<Class<out T>>) {
  val array = SdkContext.getContext().resources.obtainTypedArray(arrayRes)
  try {
    val value = TypedValue()
    for (index in 0 until array.length()) {
      array.getValue(index, value)
      // A reference item carries the id of another array resource in data, and that array is
      // loaded in place of the item.
      if (value.type == TypedValue.TYPE_REFERENCE) {
        loadClasses(value.data, type, into)
      } else {
        // An unknown name makes Class.forName throw, and a class that isn't a subtype of type
        // makes asSubclass throw.
        into.add(Class.forName(array.getString(index)!!).asSubclass(type))
      }
    }
  } finally {
    // The typed array is recycled in finally, so it is returned even when loading a class fails.
    array.recycle()
  }
}
