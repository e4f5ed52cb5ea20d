/*
 * Holds the single blur radius of a Gaussian focus, defaulting to 0.01, with `equals`, `hashCode`
 * and `toString` built on that one field.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

class PESDKFileGaussianFocusOptions {
  @Required var blurRadius: Double = 0.01

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as PESDKFileGaussianFocusOptions
    return (blurRadius == other.blurRadius)
  }

  override fun hashCode(): Int {
    return blurRadius.hashCode()
  }

  override fun toString(): String {
    return "PESDKFileGaussianFocusOptions(blurRadius=$blurRadius)"
  }
}
