/*
 * Adapts a size function and an index function to a list.
 */
package collection

/**
 * A read-only list view over an index: its size and its elements are asked for on each access,
 * so it always shows the current state of whatever it reads from.
 */
class IndexedList<T>(private val sizeOf: () -> Int, private val elementAt: (Int) -> T) : AbstractList<T>() {
  override val size: Int
    get() = sizeOf()

  override fun get(index: Int): T {
    // With a size of 3, get(3) throws here, so elementAt only ever gets indices 0 to 2.
    if (index < 0 || index >= size) throw IndexOutOfBoundsException("Index $index, size $size")
    return elementAt(index)
  }
}
