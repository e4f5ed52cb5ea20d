package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import app.text.StringWordList

/**
 * Same as the speech bubble except that the set of layouts depends on text length.
 */
open class ObviLixMaskedSpeechBubbleComic : ObviLixMaskedSpeechBubble {
  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)
  constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)
  constructor(parcel: Parcel) : super(parcel)

  /**
   * Short text may also get comicLayout3. A totalLength of 14 draws from three layouts, and 15 or
   * more from two.
   */
  override fun layoutsFor(words: StringWordList): List<Layout> =
    if (words.totalLength() < 15) {
      SHORT_TEXT_LAYOUTS
    } else {
      LAYOUTS
    }

  companion object {
    val DEFAULT_FONTS = listOf(
      "imgly_font_permanent_marker"
    )
    val LAYOUTS = listOf(
      Layout.comicLayout1(),
      Layout.comicLayout2()
    )
    val SHORT_TEXT_LAYOUTS = listOf(
      Layout.comicLayout1(),
      Layout.comicLayout2(),
      Layout.comicLayout3()
    )
    @JvmField
    val CREATOR: Parcelable.Creator<ObviLixMaskedSpeechBubbleComic> =
      object : Parcelable.Creator<ObviLixMaskedSpeechBubbleComic> {
        override fun createFromParcel(source: Parcel): ObviLixMaskedSpeechBubbleComic =
          ObviLixMaskedSpeechBubbleComic(source)

        override fun newArray(size: Int): Array<ObviLixMaskedSpeechBubbleComic?> = arrayOfNulls(size)
      }
    @JvmField
    val DEFAULT_IDENTIFIER = "imgly_text_design_masked_speech_bubble_comic"
  }
}
