/*
 * A design that cuts the whole text out of one watercolour splash. It uses the parent's single-row
 * text preparation but replaces the mask picker with its own list of splash layouts. The chosen
 * layout supplies the image and the width-relative insets, and the block is locked after it is
 * built. The companion holds the splash presets, the default font and the Parcelable creator.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import app.text.StringWordList
import lineattributes.TextLineAttributes
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import random.sampling.RandomListPicker
import random.sampling.addToPool
import text.sticker.TextBlock
import textline.TextLine

/**
 * The whole text cut out of a watercolour splash, which keeps its shape.
 */
open class ObviLixWatercolor : ObviLixMasked {

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)
  constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)
  constructor(parcel: Parcel) : super(parcel)

  /**
   * Picks from the two splash layouts instead of the parent's plain mask.
   */
  private val splashes = RandomListPicker { LAYOUTS }.addToPool(listeners)

  /**
   * Since isSingleLine is inherited as true, this runs once per layout, with row 0.
   */
  override fun createBlock(words: StringWordList, row: Int, totalWidth: Float, attributes: TextLineAttributes): TextLine {
    val layout = splashes.pick()
    attributes.alignment = Paint.Align.CENTER
    return TextBlock(
      words, totalWidth, attributes,
      layout.getImageSource(),
      layout.getMultiRect(totalWidth),
      layout.getRect(),
      -1
    ).also { it.isLocked = true }
  }

  companion object {
    val DEFAULT_FONTS = listOf(
      "imgly_font_rasa_500"
    )
    /**
     * Both presets leave the cap insets and the outline flag at their defaults.
     */
    private val LAYOUTS = listOf(
      Layout(ImageSource.create(R.drawable.imgly_text_design_watercolor_01), MultiRect.obtainPermanent(0.2f, 0.2f, 0.2f, 0.2f)),
      Layout(ImageSource.create(R.drawable.imgly_text_design_watercolor_02), MultiRect.obtainPermanent(0.15f, 0.25f, 0.15f, 0.25f))
    )
    @JvmField
    val CREATOR: Parcelable.Creator<ObviLixWatercolor> = object : Parcelable.Creator<ObviLixWatercolor> {
      override fun createFromParcel(source: Parcel): ObviLixWatercolor = ObviLixWatercolor(source)
      override fun newArray(size: Int): Array<ObviLixWatercolor?> = arrayOfNulls(size)
    }
    @JvmField
    val DEFAULT_IDENTIFIER = "imgly_text_design_watercolor"
  }
}
