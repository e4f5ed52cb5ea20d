package app.stickers

import android.content.Context
import android.graphics.Color

/** A special digital clock sticker. */
class DigitalClockBlueSticker(context: Context) : DigitalTimeBox(context, textColor = Color.WHITE, boxColor = 0xff0057ff.toInt(), paintColor = 0xff0057ff.toInt())
