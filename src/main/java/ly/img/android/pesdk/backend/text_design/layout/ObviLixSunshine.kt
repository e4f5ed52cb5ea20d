/*
 * A text design that adds a decorative image row above the text and another below it, and frames
 * the result. Each createLayout picks a frame renderer (a border preset, or none), stores it as
 * textStyle, and sets it as the background of the new layout. createTextLines takes the parent's
 * lines and wraps them between the two rows from createSources. Padding and line spacing are fixed
 * in both constructors.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Size
import app.obvilix.TextLayout
import app.text.StringWordList
import effects.BorderFrameRenderer
import effects.FrameRenderer
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import random.sampling.RandomArrayPicker
import random.sampling.addToPool
import sticker.DecorativeSticker
import textline.TextLine

/**
 * Text between two images, one above and one below, inside a frame effect.
 */
open class ObviLixSunshine : ObviLix {

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
    // Neither is parcelled, so the Parcel constructor sets them again.
    padding.set(0.15f, 0.15f, 0.15f, 0.15f)
    lineSpacing = 0.025f
  }

  constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)

  constructor(parcel: Parcel) : super(parcel) {
    padding.set(0.15f, 0.15f, 0.15f, 0.15f)
    lineSpacing = 0.025f
  }

  /**
   * Picks from the border presets whenever isUsingBorder is true.
   */
  private val borders = RandomArrayPicker { BorderFrameRenderer.PRESETS }.addToPool(listeners)

  /** Whether the frame effect is one of the border presets. */
  open val isUsingBorder: Boolean
    get() = true

  /** Whether the images keep their aspect, centred, instead of spanning their rows. */
  open val isCentered: Boolean
    get() = false

  /** The image above the text and the one below it. */
  @Size(2)
  open fun createSources(): Array<ImageSource> = arrayOf(
    ImageSource.create(R.drawable.imgly_text_design_sunshine_top),
    ImageSource.create(R.drawable.imgly_text_design_sunshine_bottom)
  )

  /**
   * Returns null when borders are off, which leaves both textStyle and the layout background
   * empty.
   */
  open fun pickFrameRenderer(): FrameRenderer? = if (isUsingBorder) borders.pick() else null

  open fun setFrameRenderer(frameRenderer: FrameRenderer?) {
    textStyle = frameRenderer
  }

  /**
   * The pick is stored first, so super.createLayout runs while textStyle already holds it. The
   * same object then becomes the layout's background.
   */
  override fun createLayout(text: String, width: Float): TextLayout {
    val frameRenderer = pickFrameRenderer()
    setFrameRenderer(frameRenderer)
    return super.createLayout(text, width).also { it.background = frameRenderer }
  }

  override fun createTextLines(lines: ArrayList<StringWordList>, width: Float): MutableList<TextLine> {
    val textLines = super.createTextLines(lines, width)
    val sources = createSources()
    // Each image row is width times 0.2 high, 100 for a width of 500. The top row goes in at index
    // 0 and the bottom row is appended, so the text lines stay between them. createSources must
    // return at least two images.
    textLines.add(0, DecorativeSticker(width, width * IMAGE_HEIGHT, sources[0], isCentered).also { it.layout() })
    textLines.add(DecorativeSticker(width, width * IMAGE_HEIGHT, sources[1], isCentered).also { it.layout() })
    return textLines
  }

  companion object {
    /** Height of each image row as a share of the width. */
    const val IMAGE_HEIGHT = 0.2f

    val DEFAULT_FONTS = listOf(
      "imgly_font_montserrat_light",
      "imgly_font_cookie_regular"
    )
    @JvmField
    val CREATOR: Parcelable.Creator<ObviLixSunshine> = object : Parcelable.Creator<ObviLixSunshine> {
      override fun createFromParcel(source: Parcel): ObviLixSunshine = ObviLixSunshine(source)
      override fun newArray(size: Int): Array<ObviLixSunshine?> = arrayOfNulls(size)
    }
    @JvmField
    val DEFAULT_IDENTIFIER = "imgly_text_design_sunshine"
  }
}
