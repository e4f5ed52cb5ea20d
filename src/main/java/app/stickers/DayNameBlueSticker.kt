package app.stickers

import android.content.Context
import android.graphics.Color

/** A special text sticker. */
class DayNameBlueSticker(context: Context) : DayNameTextBox(context, textColor = Color.WHITE, boxColor = 0xff0057ff.toInt())
