package app.stickers

import android.content.Context
import android.graphics.Color

/** A special digital clock sticker. */
class DigitalClockWhiteSticker(context: Context) : DigitalClockSticker(context, amPmMarkerColor = Color.WHITE, textColor = Color.WHITE)
