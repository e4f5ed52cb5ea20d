package app.stickers

import android.content.Context
import android.graphics.Color

/** A special digital clock sticker. */
class DigitalClockOutlineSticker(context: Context) : DigitalTimeBox(context, textColor = Color.BLACK, paintColor = Color.BLACK)
