/*
 * Holds a mirrored focus: start and end vectors, a Float blur radius, and Double `size` and
 * `gradientSize`. `equals`, `hashCode` and `toString` each cover all five fields.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

class PESDKFileMirroredFocusOptions {
  /**
   * `start` and `end` are `lateinit`, so any of the three overrides throws if either vector was
   * never assigned.
   */
  lateinit var start: PESDKFileVector

  lateinit var end: PESDKFileVector

  /**
   * `blurRadius` is a Float here, unlike the Double fields beside it and the Double radius in the
   * other focus options.
   */
  @Required var blurRadius: Float = 0.01F

  @Required var size: Double = 0.01

  @Required var gradientSize: Double = 0.01

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as PESDKFileMirroredFocusOptions

    if (start != other.start) return false
    if (end != other.end) return false
    if (blurRadius != other.blurRadius) return false
    if (size != other.size) return false
    if (gradientSize != other.gradientSize) return false

    return true
  }

  override fun hashCode(): Int {
    // Folds each field with multiplier 31, in the same order `equals` checks them, so equal
    // objects hash alike.
    var result = start.hashCode()
    result = 31 * result + end.hashCode()
    result = 31 * result + blurRadius.hashCode()
    result = 31 * result + size.hashCode()
    result = 31 * result + gradientSize.hashCode()
    return result
  }

  override fun toString(): String {
    return "PESDKFileMirroredFocusOptions(start=$start, end=$end, blurRadius=$blurRadius, size=$size, gradientSize=$gradientSize)"
  }
}
