package app.stickers

import android.content.Context
import android.graphics.Color

/** A special text sticker. */
class BlueDateTextSticker(context: Context) : DateTextBox(context, textColor = Color.WHITE, boxColor = 0xff0057ff.toInt())
