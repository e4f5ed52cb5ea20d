package app.stickers

import android.content.Context
import android.graphics.Color

/** A special text sticker. */
class TransparentDateTextSticker(context: Context) : DateTextBox(context, textColor = Color.TRANSPARENT, boxColor = Color.WHITE)
