package app.stickers

import android.content.Context
import android.graphics.Color

/** A special digital clock sticker. */
class DigitalClockTransparentSticker(context: Context) : DigitalTimeBox(context, textColor = Color.TRANSPARENT, boxColor = Color.WHITE, paintColor = Color.WHITE)
