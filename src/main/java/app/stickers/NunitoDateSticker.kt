package app.stickers

import android.content.Context
import android.graphics.Color
import app.text2.FontTextDrawable

/** A special text sticker. */
class NunitoDateSticker(context: Context) : DateTextBox(context, textColor = Color.WHITE, font = FontTextDrawable.FontFamily.NunitoBold, outlineColor = 0xff8600ef.toInt(), boxColor = 0xff27ffb1.toInt())
