/*
 * A design that puts the whole text into one square block turned by a random angle. It keeps the
 * parent's single-row text preparation but overrides createBlock: no mask image, empty insets,
 * smaller text, a height equal to the width, and a rotation picked from four angles. The block's
 * adaptColor is switched off after it is built.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import app.text.StringWordList
import lineattributes.TextLineAttributes
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import random.sampling.RandomArrayPicker
import random.sampling.addToPool
import text.sticker.TextBlock
import textline.TextLine

/**
 * The whole text wrapped into a square and turned by a small angle.
 */
open class ObviLixRotated : ObviLixMasked {

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)
  constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)
  constructor(parcel: Parcel) : super(parcel)

  /**
   * Picks the rotation for each block from ANGLES.
   */
  private val angles = RandomArrayPicker { ANGLES }.addToPool(listeners)

  /**
   * Ignores row and the parent's mask picker: there is no image (null) and the insets are empty.
   */
  override fun createBlock(words: StringWordList, row: Int, totalWidth: Float, attributes: TextLineAttributes): TextLine {
    // Centred, the text turns about the middle of its block.
    attributes.alignment = Paint.Align.CENTER
    // A square turned by up to 12 degrees is about 1.19 times as wide, and the text only roughly
    // fills a square, so it takes 0.7 of the width to stay inside.
    return TextBlock(
      words, totalWidth, attributes, null,
      MultiRect.obtainEmpty(), color = -1, textScaleFactor = 0.7f, heightRatio = 1f, rotation = angles.pick()
    ).also { it.adaptColor = false }
  }

  companion object {
    val DEFAULT_FONTS = listOf(
      "imgly_font_permanent_marker"
    )
    /**
     * There is no zero angle, so every block turns 8 or 12 degrees one way or the other.
     */
    private val ANGLES = arrayOf(-12f, -8f, 8f, 12f)
    @JvmField
    val CREATOR: Parcelable.Creator<ObviLixRotated> = object : Parcelable.Creator<ObviLixRotated> {
      override fun createFromParcel(source: Parcel): ObviLixRotated = ObviLixRotated(source)
      override fun newArray(size: Int): Array<ObviLixRotated?> = arrayOfNulls(size)
    }
    @JvmField
    val DEFAULT_IDENTIFIER = "imgly_text_design_rotated"
  }
}
