/*
 * Text box sticker whose text is today's date in the default locale's long date format, drawn by
 * TextBoxDrawable with the colors and font passed through and with a fixed text size and padding.
 */
package app.stickers

import android.content.Context
import android.graphics.Color
import app.text2.FontTextDrawable
import app.text2.TextBoxDrawable
import java.text.DateFormat
import java.util.Date

/** A special text sticker. */
open class DateTextBox(
  context: Context,
  textColor: Int,
  font: FontTextDrawable.FontFamily = FontTextDrawable.FontFamily.OpenSans,
  outlineColor: Int = Color.TRANSPARENT,
  boxColor: Int = Color.TRANSPARENT
) : TextBoxDrawable(context, textColor, font, outlineColor, boxColor) {

  override val textSize = 152f
  override val padding = 38f

  override fun generateText(): String {
    return DateFormat.getDateInstance(DateFormat.LONG).format(Date())
  }
}
