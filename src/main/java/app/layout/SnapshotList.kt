/*
 * Elements live in a CopyOnWriteArrayList, and each index read sees the array current at that
 * moment. Elements added during an iteration therefore show up at its end.
 */
package app.layout

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A list that can be added to while it is iterated, from any thread: an iteration between
 * beginIteration() and endIteration() reads elements by index and is never disturbed by adds.
 */
class SnapshotList<T> {
  private val items = CopyOnWriteArrayList<T>()

  fun add(item: T) {
    items.add(item)
  }

  /** Starts an iteration; returns whether there is anything to iterate. */
  fun beginIteration(): Boolean = items.isNotEmpty()

  /** The element at index, or null past the end. */
  operator fun get(index: Int): T? = items.getOrNull(index)

  fun endIteration() {}
}
