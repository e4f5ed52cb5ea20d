package app.stickers

import android.content.Context
import android.graphics.Color

/** A special text sticker. */
class DayNameTransparentSticker(context: Context) : DayNameTextBox(context, textColor = Color.TRANSPARENT, boxColor = Color.WHITE)
