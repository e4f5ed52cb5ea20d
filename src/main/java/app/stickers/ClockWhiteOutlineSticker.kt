package app.stickers

import android.content.Context
import android.graphics.Color

/** A special analog clock sticker. */
class ClockWhiteOutlineSticker(context: Context) : AnalogClockSticker(context, lineColor = Color.BLACK, circleColor = Color.WHITE, circleOutlineColor = Color.WHITE)
