/*
 * Every entry point ends in TimeUnit.convert of the target unit. It truncates towards zero and
 * saturates at Long.MIN_VALUE or Long.MAX_VALUE on overflow; 1999 milliseconds to seconds gives 1.
 */
package app.layout

import java.util.concurrent.TimeUnit

/** Converts a duration between time units; a conversion to a coarser unit truncates. */
object TimeUnitConverter {
  @JvmStatic
  fun convert(value: Long, from: TimeUnit, to: TimeUnit): Long = to.convert(value, from)

  @JvmStatic
  fun convert(value: Int, from: TimeUnit, to: TimeUnit): Long = to.convert(value.toLong(), from)
}

fun Long.convertTime(from: TimeUnit, to: TimeUnit): Long = TimeUnitConverter.convert(this, from, to)

fun Int.convertTime(from: TimeUnit, to: TimeUnit): Long = TimeUnitConverter.convert(this, from, to)

@JvmName("convertTimeOf")
fun convertTime(value: Long, from: TimeUnit, to: TimeUnit): Long = TimeUnitConverter.convert(value, from, to)
