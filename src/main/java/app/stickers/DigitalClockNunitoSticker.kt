package app.stickers

import android.content.Context
import android.graphics.Color
import app.text2.FontTextDrawable

/** A special digital clock sticker. */
class DigitalClockNunitoSticker(context: Context) : DigitalTimeBox(context, textColor = Color.WHITE, boxColor = 0xff27ffb1.toInt(), font = FontTextDrawable.FontFamily.NunitoBold, paintColor = Color.WHITE, outlineColor = 0xff8600ef.toInt())
