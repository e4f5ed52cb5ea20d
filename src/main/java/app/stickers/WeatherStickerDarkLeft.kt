package app.stickers

import android.content.Context
import android.graphics.Color
import ly.img.android.pesdk.backend.sticker_smart.SmartWeatherSticker

/** A special weather sticker. */
class WeatherStickerDarkLeft(context: Context) : SmartWeatherSticker(context, Color.BLACK, StickerDrawables.weatherLeftDark, location = SmartWeatherSticker.Location.Left)
