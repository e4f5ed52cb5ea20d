package app.stickers

import android.content.Context
import android.graphics.Color

/** A special text sticker. */
class DayNameBlackOutlineSticker(context: Context) : DayNameTextBox(context, textColor = Color.BLACK)
