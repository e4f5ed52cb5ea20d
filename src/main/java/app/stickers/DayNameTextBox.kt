/*
 * Text box sticker showing the full weekday name of the current date through the "EEEE" pattern in
 * the default locale, with colors and font passed straight to TextBoxDrawable.
 */
package app.stickers

import android.content.Context
import android.graphics.Color
import app.text2.FontTextDrawable
import app.text2.TextBoxDrawable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A special text sticker. */
open class DayNameTextBox(
  context: Context,
  textColor: Int,
  font: FontTextDrawable.FontFamily = FontTextDrawable.FontFamily.OpenSans,
  outlineColor: Int = Color.TRANSPARENT,
  boxColor: Int = Color.TRANSPARENT
) : TextBoxDrawable(context, textColor, font, outlineColor, boxColor) {

  override fun generateText(): String {
    return SimpleDateFormat("EEEE", Locale.getDefault()).format(Date())
  }
}
