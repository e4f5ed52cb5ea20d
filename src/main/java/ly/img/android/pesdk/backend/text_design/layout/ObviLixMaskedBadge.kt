package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import lineattributes.TextLineAttributes as TextAttributes
import textline.TextLine as Block
import random.sampling.RandomListPicker
import random.sampling.WeightedCoin
import random.sampling.addToPool
import app.text.StringWordList
import text.sticker.TextBlock

open class ObviLixMaskedBadge : ObviLixMasked {
  /**
   * Both pickers join randomPool; each createBlock call draws one layout and one coin flip.
   */
  val layouts = RandomListPicker { DEFAULT_LAYOUTS }.addToPool(listeners)
  val flag = WeightedCoin().addToPool(listeners)

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)
  constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)
  constructor(parcel: Parcel) : super(parcel)

  override fun createBlock(words: StringWordList, row: Int, totalWidth: Float, attributes: TextAttributes): Block {
    val layout = layouts.pick()
    // The caller's attributes object is changed in place, and badges always center text whatever
    // alignment it came in with.
    attributes.alignment = Paint.Align.CENTER

    return TextBlock(
      words, totalWidth, attributes,
      layout.getImageSource(),
      layout.getMultiRect(totalWidth),
      layout.getRect(),
      -1,
      heightRatio = 0.9f
    ).apply {
      textInputHolder.clear(textInputHolder.block)
      // Each block is locked or unlocked by its own coin flip, so locking can differ between
      // blocks of one design.
      isLocked = flag.flip()
    }
  }

  companion object {
    val DEFAULT_FONTS = listOf(
      "imgly_font_outfit_bold"
    )
    private val DEFAULT_LAYOUTS = listOf(
      Layout.badgeLayout1(),
      Layout.badgeLayout2(),
      Layout.badgeLayout3(),
      Layout.badgeLayout4()
    )
    @JvmField
    val CREATOR: Parcelable.Creator<ObviLixMaskedBadge> = object : Parcelable.Creator<ObviLixMaskedBadge> {
      override fun createFromParcel(source: Parcel): ObviLixMaskedBadge = ObviLixMaskedBadge(source)
      override fun newArray(size: Int): Array<ObviLixMaskedBadge?> = arrayOfNulls(size)
    }
    @JvmField
    val DEFAULT_IDENTIFIER = "imgly_text_design_masked_badge"
  }
}
