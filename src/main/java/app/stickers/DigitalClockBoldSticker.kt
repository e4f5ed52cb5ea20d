package app.stickers

import android.content.Context
import android.graphics.Color

/** A special text sticker. */
class DigitalClockBoldSticker(context: Context) : DigitalTimeBox(context, textColor = Color.WHITE, boxColor = 0x7fffffff, paintColor = Color.WHITE)
