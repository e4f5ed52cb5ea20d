package app.stickers

import android.content.Context
import android.graphics.Color

/** A special text sticker. */
class DayNameTextSticker(context: Context) : DayNameTextBox(context, textColor = Color.WHITE, boxColor = 0x7fffffff)
