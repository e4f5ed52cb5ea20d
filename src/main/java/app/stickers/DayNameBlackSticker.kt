package app.stickers

import android.content.Context
import android.graphics.Color

/** A special text sticker. */
class DayNameBlackSticker(context: Context) : DayNameTextBox(context, textColor = Color.WHITE, boxColor = Color.BLACK)
