package app.stickers

import android.content.Context
import android.graphics.Color

/** A special text sticker. */
class BlackOutlineDateSticker(context: Context) : DateTextBox(context, textColor = Color.BLACK)
