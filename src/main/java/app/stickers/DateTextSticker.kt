package app.stickers

import android.content.Context
import android.graphics.Color

/** A special text sticker. */
class DateTextSticker(context: Context) : DateTextBox(context, textColor = Color.WHITE, boxColor = 0x7fffffff)
