package app.stickers

import android.content.Context
import android.graphics.Color

/** A special text sticker. */
class BlackDateTextSticker(context: Context) : DateTextBox(context, textColor = Color.WHITE, boxColor = Color.BLACK)
