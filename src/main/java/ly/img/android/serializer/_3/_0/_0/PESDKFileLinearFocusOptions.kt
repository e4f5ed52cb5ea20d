/*
 * Holds a linear focus as start and end vectors plus a blur radius, compared, hashed and printed
 * field by field.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

class PESDKFileLinearFocusOptions {
  /**
   * `start` and `end` have no default. Calling `equals`, `hashCode` or `toString` before both are
   * set throws `UninitializedPropertyAccessException`.
   */
  lateinit var start: PESDKFileVector

  lateinit var end: PESDKFileVector

  @Required var blurRadius: Double = 0.01

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as PESDKFileLinearFocusOptions

    if (start != other.start) return false
    if (end != other.end) return false
    if (blurRadius != other.blurRadius) return false

    return true
  }

  override fun hashCode(): Int {
    // Folds the fields with multiplier 31, in the same order `equals` compares them.
    var result = start.hashCode()
    result = 31 * result + end.hashCode()
    result = 31 * result + blurRadius.hashCode()
    return result
  }

  override fun toString(): String {
    return "PESDKFileLinearFocusOptions(start=$start, end=$end, blurRadius=$blurRadius)"
  }
}
