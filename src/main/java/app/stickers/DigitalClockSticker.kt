/*
 * Draws the time as two square tiles cut from the StickerDrawables.boxLeaf bitmap, the hour on the
 * left and the minute on the right, each with its text centered on it, then the am/pm marker. The
 * texts, textPaint and marker come from DigitalTimeBox, and drawBox is left empty so the parent's
 * box is never painted.
 */
package app.stickers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.BitmapFactory
import app.sdkcore.SdkContext
import app.text2.FontTextDrawable
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import kotlin.math.roundToInt

/**
 * A special text sticker.
 */
open class DigitalClockSticker(context: Context, amPmMarkerColor: Int, textColor: Int, font: FontTextDrawable.FontFamily = FontTextDrawable.FontFamily.OpenSans) : DigitalTimeBox(context, amPmMarkerColor, textColor, font, 0, 0) {
  companion object {
    const val boxLeafHeight = 478
    const val boxLeafWidth = 478
  }

  /**
   * Fixed width; the height is one leaf plus the bottom margin.
   */
  override fun calculateSize() = ImageSize(1024, (boxLeafHeight + marginBottom).roundToInt())

  override val cornerRadius = 30f

  val hourRect by lazy {
    drawableFont.getTextBounds(hourText, textSize)
  }

  val minuteRect by lazy {
    drawableFont.getTextBounds(minuteText, textSize)
  }

  override fun drawBox(canvas: Canvas) {
  }

  /**
   * Draws the hour and the minute each on its own leaf, left and right.
   */
  override fun draw(canvas: Canvas) {
    // Falls back to the SdkContext resources when context is null.
    val resources = context?.resources ?: SdkContext.getResources()

    val bm = BitmapFactory.decodeResource(resources, StickerDrawables.boxLeaf)

    val bitmapPaint = Paint().apply {
      isFilterBitmap = true
    }
    val leafRect = MultiRect.obtainInt(0, 0, boxLeafWidth, boxLeafWidth)
    canvas.drawBitmap(bm, null, leafRect, bitmapPaint)
    // Subtracting the text bounds' center from the leaf's center lands the glyphs' center on the
    // leaf's center.
    canvas.drawText(hourText, leafRect.centerX() - hourRect.centerX(), leafRect.centerY() - hourRect.centerY(), textPaint)
    // With a width of 1024, 1024 - 478 = 546, so the minute leaf spans 546 to 1024.
    leafRect.offsetTo(size.width - leafRect.width(), 0f)
    canvas.drawBitmap(bm, null, leafRect, bitmapPaint)
    canvas.drawText(minuteText, leafRect.centerX() - minuteRect.centerX(), leafRect.centerY() - minuteRect.centerY(), textPaint)
    leafRect.recycle()

    drawMarker(canvas)
  }
}
