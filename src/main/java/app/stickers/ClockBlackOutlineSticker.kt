package app.stickers

import android.content.Context
import android.graphics.Color

/** A special analog clock sticker. */
class ClockBlackOutlineSticker(context: Context) : AnalogClockSticker(context, lineColor = Color.WHITE, circleColor = Color.BLACK, circleOutlineColor = Color.BLACK)
