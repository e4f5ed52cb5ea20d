package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import lineattributes.TextLineAttributes as TextAttributes
import textline.TextLine as Block
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import app.text.StringWordList
import text.sticker.TextBlock
import java.util.Locale

open class ObviLixMultiline : ObviLixMasked {

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)
  constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)
  constructor(parcel: Parcel) : super(parcel)

  /**
   * The parent's formatting runs first and its result is upper-cased. toUpperCase follows the
   * default locale.
   */
  override fun formatText(inputText: String): String {
    return super.formatText(inputText).uppercase(Locale.getDefault())
  }

  override fun createBlock(words: StringWordList, row: Int, totalWidth: Float, attributes: TextAttributes): Block {
    // Alignment is drawn again for every block, so rows of one design may be aligned differently.
    attributes.alignment = alignments.pick()


    // There is no image source and the MultiRect is empty, so the block has no mask and only
    // outlined text.
    val block = TextBlock(
      words, totalWidth, attributes, null,
      MultiRect.obtainEmpty(), color = -1, rotation = 0f, outlined = true
    )
    // With adaptive color off, the fixed color -1 passed above is kept.
    block.adaptColor = false
    // Blocks of this design are never locked.
    block.isLocked = false
    return block
  }

  override val isSingleLine: Boolean
    get() = false

  companion object {
    val DEFAULT_FONTS = listOf(
      "imgly_font_abril_fatface_regular"
    )
    val ALIGNMENTS = arrayOf(
      Paint.Align.LEFT, Paint.Align.CENTER, Paint.Align.RIGHT
    )
    @JvmField
    val CREATOR: Parcelable.Creator<ObviLixMultiline> = object : Parcelable.Creator<ObviLixMultiline> {
      override fun createFromParcel(source: Parcel): ObviLixMultiline = ObviLixMultiline(source)
      override fun newArray(size: Int): Array<ObviLixMultiline?> = arrayOfNulls(size)
    }
    @JvmField
    val DEFAULT_IDENTIFIER = "imgly_text_design_multiline"
  }
}
