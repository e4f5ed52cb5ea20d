/*
 * Builds Android ColorMatrix values. Shadows, contrast and brightness share scaleAndOffset, which
 * scales R, G and B by one factor and adds one offset in 0 to 255 units.
 */
package layout

import android.graphics.ColorMatrix

/**
 * Color matrices for the adjustments. A value of 0 leaves the image unchanged (1 for gamma and
 * opacity); the adjustment values run from -1 to 1.
 */
object ColorMatrixFactors {
  /** Scales the color channels by gamma, a linear stand-in for the gamma curve. */
  @JvmStatic
  fun createGammaMatrix(gamma: Float): ColorMatrix = ColorMatrix().apply { setScale(gamma, gamma, gamma, 1f) }

  /** Lifts (positive) or deepens (negative) the dark tones while white stays white. */
  @JvmStatic
  fun createShadowsMatrix(shadows: Float): ColorMatrix {
    val lift = shadows * 0.25f
    // With shadows 1 the scale is 0.75 and the offset 63.75, so black becomes 63.75 while 255
    // still maps to 255.
    return scaleAndOffset(1f - lift, lift * 255f)
  }

  /** Spreads (positive) or narrows (negative) the channels around middle gray. */
  @JvmStatic
  fun createContrastMatrix(contrast: Float): ColorMatrix {
    val scale = 1f + contrast
    // The offset keeps 127.5 fixed: contrast 0.5 scales by 1.5 and subtracts 63.75, so 127.5 stays
    // and 255 goes to 318.75.
    return scaleAndOffset(scale, 127.5f * (1f - scale))
  }

  @JvmStatic
  fun createBrightnessMatrix(brightness: Float): ColorMatrix = scaleAndOffset(1f, brightness * 255f)

  @JvmStatic
  fun createSaturationMatrix(saturation: Float): ColorMatrix = ColorMatrix().apply { setSaturation(1f + saturation) }

  @JvmStatic
  fun createOpacityMatrix(opacity: Float): ColorMatrix = ColorMatrix().apply { setScale(1f, 1f, 1f, opacity) }

  /**
   * The rows of the 4x5 matrix are R, G, B and A, with the constant in the fifth column; alpha
   * passes unchanged.
   */
  private fun scaleAndOffset(scale: Float, offset: Float) = ColorMatrix(
    floatArrayOf(
      scale, 0f, 0f, 0f, offset,
      0f, scale, 0f, 0f, offset,
      0f, 0f, scale, 0f, offset,
      0f, 0f, 0f, 1f, 0f,
    )
  )
}
