package app.stickers

import android.content.Context
import android.graphics.Color

/** A special digital clock sticker. */
class DigitalClockBlackSticker(context: Context) : DigitalTimeBox(context, textColor = Color.WHITE, boxColor = Color.BLACK, paintColor = Color.BLACK)
