package app.stickers

import android.content.Context
import android.graphics.Color

/** A special analog clock sticker. */
class ClockWhiteSticker(context: Context) : AnalogClockSticker(context, lineColor = Color.WHITE, circleColor = Color.TRANSPARENT, circleOutlineColor = Color.WHITE)
