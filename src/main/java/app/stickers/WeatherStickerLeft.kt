package app.stickers

import android.content.Context
import android.graphics.Color
import ly.img.android.pesdk.backend.sticker_smart.SmartWeatherSticker

/** A special weather sticker. */
class WeatherStickerLeft(context: Context) : SmartWeatherSticker(context, Color.WHITE, StickerDrawables.weatherLeft, 0x7fffffff, SmartWeatherSticker.Location.Left)
