/*
 * Reading value creates the instance if it is absent. Only the release that takes the count from 1
 * to 0 hands the instance to releaseCallback and clears it; a release at a count of 0 is ignored.
 */
package utils

/**
 * A shared instance with a retain count: retain() before using value, release() when done. The
 * last release hands the instance to releaseCallback and drops it; the next retain creates a new
 * one.
 */
class SingletonReference<T>(
  private val releaseCallback: (T) -> Unit,
  private val creator: () -> T,
) {
  private var instance: T? = null
  private var retainCount = 0

  val value: T
    @Synchronized get() = instance ?: creator().also { instance = it }

  @Synchronized
  fun retain() {
    retainCount++
  }

  @Synchronized
  fun release() {
    if (retainCount > 0 && --retainCount == 0) {
      instance?.let(releaseCallback)
      instance = null
    }
  }
}
