/*
 * Keeps two maps with the same keys: a TreeMap sorted by time for exact and nearest lookups, and
 * an access-ordered LinkedHashMap whose first key is the least recently used, which put evicts.
 */
package utils

import java.util.TreeMap

/**
 * Keeps up to maxSize frames by time, dropping the one used longest ago; a lookup can also give
 * the cached frame nearest to a time.
 */
class LruFrameCache<K, V>(private val maxSize: Int) where K : Number, K : Comparable<K> {
  private val byTime = TreeMap<K, V>()
  private val usage = LinkedHashMap<K, Unit>(16, 0.75f, true)

  @Synchronized
  fun put(key: K, value: V) {
    byTime[key] = value
    usage[key] = Unit
    while (usage.size > maxSize) {
      val eldest = usage.keys.first()
      usage.remove(eldest)
      byTime.remove(eldest)
    }
  }

  @Synchronized
  operator fun get(key: K): V? {
    // Only a hit refreshes the usage order.
    if (byTime.containsKey(key)) usage[key] = Unit
    return byTime[key]
  }

  /** The cached entry whose time is nearest to the key, or null when the cache is empty. */
  @Synchronized
  fun getNearestEntry(key: K): Map.Entry<K, V>? {
    val below = byTime.floorEntry(key)
    val above = byTime.ceilingEntry(key)
    if (below == null || above == null) return below ?: above
    val target = key.toDouble()
    // Ties go to the lower key: with 100 and 200 cached, 150 gives 100 and 160 gives 200.
    return if (target - below.key.toDouble() <= above.key.toDouble() - target) below else above
  }
}
