package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import lineattributes.TextLineAttributes as TextAttributes
import textline.TextLine as Block
import random.sampling.ParkMillerRandom
import random.sampling.WeightedCoin
import random.sampling.addToPool
import app.text.StringWordList
import text.sticker.TextBlock

/**
 * Speech bubble masks. Subclasses change the candidate layouts, the alignment and the lock
 * decision through the open hooks below.
 */
open class ObviLixMaskedSpeechBubble : ObviLixMasked {
  private val flag = WeightedCoin().addToPool(listeners)
  private val random = ParkMillerRandom().addToPool(listeners)

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)
  constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)
  constructor(parcel: Parcel) : super(parcel)

  override fun createBlock(words: StringWordList, row: Int, totalWidth: Float, attributes: TextAttributes): Block {
    // The candidate list depends on the words (see layoutsFor), and one layout is drawn from it
    // per block.
    val layouts = random.nextListElement(layoutsFor(words))

    // Both settings are written into the caller's attributes, so they still apply after this call
    // returns.
    attributes.alignment = getAlignment()
    attributes.setLineSpacing(0.9f)

    val textBlock = layouts.let { layout ->
      TextBlock(
        words, totalWidth, attributes,
        layout.getImageSource(),
        layout.getMultiRect(totalWidth),
        layout.getRect(),
        -1,
        offset = layout.getScale() * totalWidth,
        outlined = layout.isOutlined,
        heightRatio = 1f,
        hasOffset = true
      )
    }.apply {
      isLocked = shouldLockBlock()
    }
    return textBlock
  }

  open fun layoutsFor(words: StringWordList): List<Layout> = DEFAULT_LAYOUTS

  open fun getAlignment(): Paint.Align = Paint.Align.LEFT

  /**
   * Open so subclasses can replace the random lock with a fixed rule.
   */
  open fun shouldLockBlock(): Boolean = flag.flip()

  companion object {
    val DEFAULT_FONTS = listOf(
      "imgly_font_roboto_black",
      "imgly_font_roboto_light",
      "imgly_font_roboto_black_italic",
      "imgly_font_roboto_light_italic"
    )
    val DEFAULT_LAYOUTS = listOf(
      Layout.speechBubbleLayout1(),
      Layout.speechBubbleLayout2()
    )
    @JvmField
    val CREATOR: Parcelable.Creator<ObviLixMaskedSpeechBubble> = object : Parcelable.Creator<ObviLixMaskedSpeechBubble> {
      override fun createFromParcel(source: Parcel): ObviLixMaskedSpeechBubble = ObviLixMaskedSpeechBubble(source)
      override fun newArray(size: Int): Array<ObviLixMaskedSpeechBubble?> = arrayOfNulls(size)
    }
    @JvmField
    val DEFAULT_IDENTIFIER = "imgly_text_design_masked_speech_bubble"
  }

  override val isSingleLine: Boolean
    get() = false
}
