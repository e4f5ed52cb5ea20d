/*
 * Shows the current time as hour and minute joined by a colon. When the device uses 12-hour time,
 * it adds a smaller lowercase am/pm marker at the bottom right. Every text comes from one Date
 * taken at construction, so the shown time stays fixed. In 12-hour mode the marker's height sets
 * marginBottom to leave room for it. draw lets TextBoxDrawable paint the box and text, then adds
 * the marker.
 */
package app.stickers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.TextPaint
import android.text.format.DateFormat
import app.text2.FontTextDrawable
import app.text2.TextBoxDrawable
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A special text sticker. */
open class DigitalTimeBox(context: Context, paintColor: Int, textColor: Int, font: FontTextDrawable.FontFamily = FontTextDrawable.FontFamily.OpenSans, outlineColor: Int = Color.TRANSPARENT, boxColor: Int = Color.TRANSPARENT)
  : TextBoxDrawable(context, textColor, font, outlineColor, boxColor) {
  private val boxHeight = 330F
  override val textSize: Float
    get() = boxHeight

  override val marginBottom: Float
    get() = amPmOffset

  val date = Date()
  private val locale = Locale.getDefault()

  val is12Hour = !DateFormat.is24HourFormat(context)
  val hourText: String = SimpleDateFormat(if (is12Hour) "hh" else "HH", locale).format(date)
  val minuteText: String = SimpleDateFormat("mm", locale).format(date)
  val font2 = if (is12Hour) getDrawableFont(FontTextDrawable.FontFamily.OpenSans) else null
  val amPmText: String = if (is12Hour) SimpleDateFormat("a", locale).format(date).lowercase(locale) else ""
  val textSize2 = 100f

  val amPmRect by lazy {
    font2?.let {
      it.getTextBounds(
        amPmText,
        textSize2
      )
    } ?: MultiRect.obtainEmpty()
  }

  /**
   * Forces amPmRect during construction, so font2, amPmText and textSize2 must stay declared
   * above; a marker 70 high gives 120.
   */
  private val amPmOffset = if (is12Hour) (amPmRect.height() + 50) else 0f

  override fun generateText() = hourText + ":" + minuteText

  /**
   * Paint for the "am" or "pm" marker, only set in 12 hour mode.
   */
  val markerPaint by lazy {
    if (is12Hour) {
      TextPaint(basePaint).apply {
        color = paintColor
        textSize = textSize2
        // font2 is set whenever is12Hour holds, so this assertion cannot fail here.
        typeface = font2!!.typeface
      }
    } else {
      null
    }
  }

  override fun draw(canvas: Canvas) {
    super.draw(canvas)
    drawMarker(canvas)
  }

  fun drawMarker(canvas: Canvas) {
    if (is12Hour) {
      canvas.drawText(amPmText, size.width - amPmRect.right, size.height - amPmRect.bottom, markerPaint!!)
    }
  }
}
