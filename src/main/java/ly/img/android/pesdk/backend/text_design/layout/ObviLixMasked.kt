/*
 * A text design that sets its text inside mask images. Text is preprocessed by the parent and then
 * trimmed. The word lines are merged into one row, or kept one row per line when isSingleLine is
 * false. Each row is joined into a single entry, given the font for its row, and handed to
 * createBlock, which subclasses override to choose their own image and insets. Layout holds a mask
 * image with insets relative to the block width. Its companion offers the preset masks and the
 * Parcelable creator.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import app.text.StringWordList
import lineattributes.TextLineAttributes
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.ObviLixBanderole
import random.sampling.RandomArrayPicker
import random.sampling.RandomListPicker
import random.sampling.addToPool
import text.sticker.TextBlock
import textline.TextLine

/**
 * Text cut out of a mask image. The text goes into one block, or one block per line when
 * [isSingleLine] is false; [createBlock] gives each block its mask.
 */
open class ObviLixMasked : ObviLix {

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)
  constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)
  /**
   * Restores a design from a Parcel; CREATOR uses this constructor.
   */
  constructor(parcel: Parcel) : super(parcel)

  /** Alignment picker for blocks that choose their own. */
  val alignments = RandomArrayPicker { ALIGNMENTS }.addToPool(listeners)

  /**
   * Picks from DEFAULT_LAYOUTS, the single plain mask.
   */
  private val masks = RandomListPicker { DEFAULT_LAYOUTS }.addToPool(listeners)

  /** Whether the whole text goes into a single block. */
  open val isSingleLine: Boolean
    get() = true

  /**
   * Runs after the parent's preprocessing, so subclasses can reshape text that has already been
   * through it.
   */
  open fun formatText(inputText: String): String = inputText.trim()

  override fun preprocessText(inputText: String): String = formatText(super.preprocessText(inputText))

  override fun createTextLines(lines: ArrayList<StringWordList>, width: Float): MutableList<TextLine> {
    // In single-line mode, the lines [["a","b"],["c"]] become one row ["a","b","c"]. Empty input
    // still yields one row, with empty text.
    val rows = if (isSingleLine) arrayListOf(StringWordList(lines.flatten().toMutableList())) else lines
    return MutableList(rows.size) { row ->
      val words = StringWordList(1) { rows[row].joinWith(" ") }
      // Each block is laid out before it is returned, so callers receive finished lines.
      createBlock(words, row, width, TextLineAttributes(getFontAsset(row, rows[row])))
        .also { it.layout() }
    }
  }

  /**
   * The block of one row. [words] holds the row's text as one entry.
   */
  open fun createBlock(words: StringWordList, row: Int, totalWidth: Float, attributes: TextLineAttributes): TextLine {
    val layout = masks.pick()
    // Any alignment already in the attributes is overwritten here.
    attributes.alignment = Paint.Align.CENTER
    return TextBlock(
      words, totalWidth, attributes,
      layout.getImageSource(),
      layout.getMultiRect(totalWidth),
      layout.getRect(),
      -1
    )
  }

  /**
   * A mask: its image, the text insets as shares of the block width, the image's cap insets in
   * pixels, the share of the width kept free below the text, and whether the text is outlined.
   */
  class Layout(
    private val imageSource: ImageSource,
    private val relativeInsets: MultiRect,
    private val capInsets: Rect? = null,
    private val scale: Float = 0f,
    val isOutlined: Boolean = false,
  ) {
    fun getImageSource(): ImageSource = imageSource

    /** The text insets in pixels for a block of [width]. */
    fun getMultiRect(width: Float): MultiRect = MultiRect.obtainRect(relativeInsets).scale(width, width)

    fun getRect(): Rect? = capInsets

    fun getScale(): Float = scale

    companion object {
      /**
       * Builds the relative inset rect that the preset layouts share.
       */
      private fun insets(left: Float, top: Float, right: Float, bottom: Float) =
        MultiRect.obtainPermanent(left, top, right, bottom)

      @JvmStatic
      fun badgeLayout1() = Layout(ImageSource.create(R.drawable.imgly_text_design_badge_01), insets(0.2f, 0.25f, 0.2f, 0.25f))

      @JvmStatic
      fun badgeLayout2() = Layout(ImageSource.create(R.drawable.imgly_text_design_badge_02), insets(0.12f, 0.12f, 0.12f, 0.12f))

      @JvmStatic
      fun badgeLayout3() = Layout(ImageSource.create(R.drawable.imgly_text_design_badge_03), insets(0.25f, 0.25f, 0.25f, 0.25f))

      @JvmStatic
      fun badgeLayout4() = Layout(ImageSource.create(R.drawable.imgly_text_design_badge_04), insets(0.18f, 0.18f, 0.18f, 0.18f))

      /**
       * The Rect carries the cap insets left 16, top 16, right 16 and bottom 32, giving the
       * bubble's lower edge twice the inset of the others.
       */
      @JvmStatic
      fun speechBubbleLayout1() = Layout(
        ImageSource.create(R.drawable.imgly_text_design_speech_bubble_01),
        insets(0.08f, 0.06f, 0.08f, 0.06f), Rect(16, 16, 16, 32), scale = 0.12f
      )

      @JvmStatic
      fun speechBubbleLayout2() = Layout(
        ImageSource.create(R.drawable.imgly_text_design_speech_bubble_02),
        insets(0.08f, 0.06f, 0.08f, 0.06f), Rect(16, 16, 16, 32), scale = 0.12f
      )

      @JvmStatic
      fun comicLayout1() = Layout(
        ImageSource.create(R.drawable.imgly_text_design_comic_01),
        insets(0.15f, 0.1f, 0.15f, 0.1f), scale = 0.1f
      )

      @JvmStatic
      fun comicLayout2() = Layout(
        ImageSource.create(R.drawable.imgly_text_design_comic_02),
        insets(0.15f, 0.1f, 0.15f, 0.1f), scale = 0.1f, isOutlined = true
      )

      @JvmStatic
      fun comicLayout3() = Layout(
        ImageSource.create(R.drawable.imgly_text_design_comic_03),
        insets(0.2f, 0.15f, 0.2f, 0.15f), scale = 0.1f
      )
    }
  }

  companion object {
    val DEFAULT_FONTS = listOf(
      "imgly_font_outfit_bold"
    )
    private val ALIGNMENTS = arrayOf(
      Paint.Align.LEFT, Paint.Align.CENTER, Paint.Align.RIGHT
    )
    /** The plain mask: a solid block with the text cut out. */
    private val DEFAULT_LAYOUTS = listOf(
      Layout(ObviLixBanderole.blackBackground.image, ObviLixBanderole.blackBackground.relativeInsets)
    )
    /**
     * Android requires the static CREATOR to rebuild the design from a Parcel.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<ObviLixMasked> = object : Parcelable.Creator<ObviLixMasked> {
      override fun createFromParcel(source: Parcel): ObviLixMasked = ObviLixMasked(source)
      override fun newArray(size: Int): Array<ObviLixMasked?> = arrayOfNulls(size)
    }
    @JvmField
    val DEFAULT_IDENTIFIER = "imgly_text_design_masked"
  }
}
