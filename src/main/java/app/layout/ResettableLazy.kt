/*
 * A volatile field holds either the value or the Uninitialized marker, so null can be a stored
 * value. Creating and dropping run under one lock, while plain reads go to the field without it.
 */
package app.layout

import kotlin.reflect.KProperty

/**
 * A lazy value that can be dropped and created again. release runs on a value when it is dropped;
 * shouldReset, checked on each read, drops a value that no longer fits so the read creates a new
 * one. Without an initializer, getOrCreate supplies the value.
 */
class ResettableLazy<T>(
  private val shouldReset: ((T) -> Boolean)?,
  private val release: ((T) -> Unit)?,
  private val init: (() -> T)?,
) {
  /**
   * Without shouldReset, reads never drop the value.
   */
  constructor(release: ((T) -> Unit)? = null, init: (() -> T)? = null) : this(null, release, init)

  private val lock = Any()

  @Volatile
  private var current: Any? = Uninitialized

  val isInitialized: Boolean
    get() = current !== Uninitialized

  /** The value, created first if there is none. */
  val value: T
    get() = getOrCreate(init ?: throw IllegalStateException("ResettableLazy has no initializer"))

  /** The value if it has been created, else null; never creates one. */
  @Suppress("UNCHECKED_CAST")
  val valueIfCreated: T?
    get() = current.let { if (it === Uninitialized) null else it as T }

  fun get(): T? = valueIfCreated

  @Suppress("UNCHECKED_CAST")
  fun getOrCreate(creator: () -> T): T = kotlin.synchronized(lock) {
    val existing = current
    if (existing !== Uninitialized) {
      val value = existing as T
      // shouldReset is asked under the lock. Release of a stale value also runs under it, before
      // the creator.
      if (shouldReset?.invoke(value) != true) return value
      release?.invoke(value)
      current = Uninitialized
    }
    // The creator runs under the lock, so concurrent callers create the value once; if it throws,
    // the slot stays empty.
    creator().also { current = it }
  }

  operator fun getValue(thisRef: Any?, property: KProperty<*>): T = value

  /** Creates the value if there is none yet. */
  fun create() {
    // Read only for its effect; without an initializer this throws IllegalStateException.
    value
  }

  fun ensureStarted() = create()

  /** Drops the value, handing it to release first. */
  fun reset() = reset { release?.invoke(it) }

  /** Drops the value, handing it to block instead of release. */
  @Suppress("UNCHECKED_CAST")
  fun reset(block: (T) -> Unit) {
    val dropped = kotlin.synchronized(lock) {
      // Only the swap is locked; block runs after the lock is let go.
      current.also { current = Uninitialized }
    }
    if (dropped !== Uninitialized) block(dropped as T)
  }

  fun invalidate() = reset()

  fun release() = reset()

  fun destroy() = reset()

  /** Runs block with the value, if it has been created. */
  @Suppress("UNCHECKED_CAST")
  fun ifInitialized(block: (T) -> Unit) {
    // Read once into a local so the check and the call see the same value.
    val existing = current
    if (existing !== Uninitialized) block(existing as T)
  }

  /** Runs block while no other thread creates or drops the value. */
  fun <R> synchronized(block: ResettableLazy<T>.() -> R): R = kotlin.synchronized(lock) { block() }
}
