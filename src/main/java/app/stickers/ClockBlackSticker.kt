package app.stickers

import android.content.Context
import android.graphics.Color

/** A special analog clock sticker. */
class ClockBlackSticker(context: Context) : AnalogClockSticker(context, lineColor = Color.BLACK, circleColor = Color.TRANSPARENT, circleOutlineColor = Color.BLACK)
