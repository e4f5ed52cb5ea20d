/*
 * Gathers pooled objects into one identity set so that a single recycle() returns them all.
 * Recyclables go back through their own recycle(), and android.graphics.Rect objects go back
 * through RectUtils.recycle. The many other names, such as attach, track, hold, members and
 * recycleList, are aliases of register, fill or the same set. A scope is Recyclable itself, so a
 * scope registered into another scope is recycled along with it.
 */
package app.geometry

import android.graphics.Rect
import java.util.Collections
import java.util.IdentityHashMap

/**
 * Collects pooled objects (recyclables and RectUtils rects) that are used together, and recycles
 * them all at once with recycle(). A scope is a recyclable itself, so scopes can nest.
 */
class RecyclerScope : PoolKey, Recyclable {

  /** The collected objects; each one is held once, however often it is added. */
  val recyclables: MutableSet<Any> = Collections.newSetFromMap(IdentityHashMap())

  val members: MutableSet<Any>
    get() = recyclables

  fun recycleList(): MutableSet<Any> = recyclables

  fun getRectPool(): MutableSet<Any> = recyclables

  fun recordedRects(): RecyclerScope = this

  /**
   * The set compares by identity, so two equal but distinct objects are both kept, and an object
   * added twice is recycled once.
   */
  override fun register(item: Recyclable) {
    recyclables.add(item)
  }

  fun attach(item: Recyclable) = register(item)

  fun track(item: Recyclable) = register(item)

  fun record(item: Recyclable) = register(item)

  fun addRect(rect: Recyclable) = register(rect)

  override fun fill(rect: Rect) {
    recyclables.add(rect)
  }

  fun addRect(rect: Rect) = fill(rect)

  fun hold(rect: Rect) = fill(rect)

  /** Recycles every collected object and empties the scope. */
  override fun recycle() {
    // The set is copied and cleared before anything is recycled, so a member that adds to this
    // scope during its own recycle() can't disturb the loop, and the scope ends up empty.
    val items = recyclables.toList()
    recyclables.clear()
    for (item in items) {
      when (item) {
        is Recyclable -> item.recycle()
        is Rect -> RectUtils.recycle(item)
      }
    }
  }

  fun release() = recycle()

  override fun reset() {
    recyclables.clear()
  }

  /**
   * Every factory here builds a fresh scope; none is taken from a pool.
   */
  companion object {
    @JvmStatic
    fun obtain() = RecyclerScope()

    @JvmStatic
    fun create() = obtain()

    @JvmStatic
    fun default() = obtain()

    @JvmStatic
    fun requireRecycler() = obtain()
  }
}

/** Adds this object to scope, so it is recycled along with it; returns this object. */
infix fun <T : Recyclable> T.setRecycler(scope: RecyclerScope): T {
  scope.register(this)
  return this
}
