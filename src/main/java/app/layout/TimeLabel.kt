/*
 * Rounds to tenths of a second first; from one minute on the tenths are dropped.
 */
package app.layout

import java.util.Locale

/** A short label for a duration: "4s", "2.5s", or "1:05" from one minute on. */
fun formatTimeLabel(timeInNanoseconds: Long): String {
  // Adding half a tenth rounds: 2_460_000_000 ns gives 25 tenths, "2.5s".
  val tenths = (timeInNanoseconds + 50_000_000L) / 100_000_000L
  val seconds = tenths / 10
  return when {
    seconds >= 60 -> String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60)
    tenths % 10 == 0L -> "${seconds}s"
    else -> "$seconds.${tenths % 10}s"
  }
}
