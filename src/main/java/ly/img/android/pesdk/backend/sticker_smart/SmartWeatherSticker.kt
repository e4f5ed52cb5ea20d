/*
 * Draws a temperature label next to a weather icon, optionally on a rounded box. The text is built
 * once, on first use. It reads the provider's last temperature and hands the sticker's own
 * stateHandler to the provider, so its reports reach this editor. If there is no temperature yet,
 * it starts the provider. calculateSize and draw share the same constants and text bounds: the
 * size computed for a layout is the canvas that draw later fills.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import app.text2.FontTextDrawable
import app.time.RenderUtils
import app.time.ScaleMode
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * A sticker showing the temperature that the weather provider of [SmartStickerConfig] reports,
 * with a weather icon left of it or above it, on an optional box.
 */
open class SmartWeatherSticker @JvmOverloads constructor(
    context: Context,
    @ColorInt private val textColor: Int,
    @DrawableRes private val drawableRes: Int,
    @ColorInt private val boxColor: Int = Color.TRANSPARENT,
    private val location: Location = Location.Left,
) : FontTextDrawable(context) {

    /** Where the icon sits relative to the temperature. */
    enum class Location {
        Left,
        Top
    }

    private val font = getDrawableFont(FontFamily.OpenSans)

    /**
     * The temperature as shown, such as "21°C". While the provider has reported none it shows
     * "--°C" and starts the provider, whose report to this sticker's editor draws the sticker again.
     */
    val text: String by lazy {
        val config = stateHandler.getStateModel(SmartStickerConfig::class.java)
        // Kotlin's roundToInt rounds to the nearest whole number: 21.6 shows as "22°C" and -0.4 as
        // "0°C". Because text is lazy, it is computed once per sticker instance.
        val temperature = config.weatherProvider?.also { it.stateHandler = stateHandler }?.temperature
        // Each sticker that finds no temperature starts the provider again.
        if (temperature == null) config.startWeatherProvider()
        (temperature?.roundToInt()?.toString() ?: "--") + "°C"
    }

    /**
     * Reading textBounds forces text, and with it the provider lookup.
     */
    private val textBounds: MultiRect by lazy { font.getTextBounds(text, TEXT_SIZE) }

    override fun calculateSize(): ImageSize = when (location) {
        // For text bounds of 300 by 150, the size is 50*3 + 200 + 300 = 650 wide and 50*2 +
        // max(200, 150) = 300 high.
        Location.Left -> ImageSize(
            (PADDING * 3 + ICON_SIZE + textBounds.width()).roundToInt(),
            (PADDING * 2 + max(ICON_SIZE, textBounds.height())).roundToInt()
        )
        // For the same 300 by 150 text, the size is 50*2 + max(200, 300) = 400 wide and 50*3 + 200
        // + 150 = 500 high.
        Location.Top -> ImageSize(
            (PADDING * 2 + max(ICON_SIZE, textBounds.width())).roundToInt(),
            (PADDING * 3 + ICON_SIZE + textBounds.height()).roundToInt()
        )
    }

    override fun draw(canvas: Canvas) {
        val width = size.width.toFloat()
        val height = size.height.toFloat()
        // Only the exact value Color.TRANSPARENT skips the box; any other colour, even a fully
        // transparent one, is drawn.
        if (boxColor != Color.TRANSPARENT) {
            canvas.drawRoundRect(0f, 0f, width, height, CORNER_RADIUS, CORNER_RADIUS, Paint().apply {
                isAntiAlias = true
                color = boxColor
            })
        }
        val icon = when (location) {
            // The icon is centred on the free axis: on a canvas 300 high it spans 50 to 250
            // vertically.
            Location.Left -> MultiRect.obtainRect(PADDING, (height - ICON_SIZE) / 2f, PADDING + ICON_SIZE, (height + ICON_SIZE) / 2f)
            Location.Top -> MultiRect.obtainRect((width - ICON_SIZE) / 2f, PADDING, (width + ICON_SIZE) / 2f, PADDING + ICON_SIZE)
        }
        RenderUtils.drawImage(canvas, ImageSource.create(drawableRes), icon, Paint().apply { isFilterBitmap = true }, ScaleMode.CENTER)
        // The text's glyph bounds go to the free area beside or below the icon.
        val textLeft = if (location == Location.Left) icon.right + PADDING else (width - textBounds.width()) / 2f
        val textTop = if (location == Location.Left) (height - textBounds.height()) / 2f else icon.bottom + PADDING
        // The rect goes back to its pool only after its right and bottom have been read for the
        // text position.
        icon.recycle()
        val paint = font.createPaint {
            isAntiAlias = true
            textSize = TEXT_SIZE
            color = textColor
        }
        // drawText positions text by its origin, so the bounds' offset from the origin is
        // subtracted. This puts the glyph box's top-left corner exactly at textLeft, textTop.
        canvas.drawText(text, textLeft - textBounds.left, textTop - textBounds.top, paint)
    }

    companion object {
        /** The provider whose updates re-render this sticker, see [ImageSource.hasProvider]. */
        const val PROVIDER_NAME = "WeatherProvider"

        /**
         * All sizes are in pixels on the sticker's own canvas, which draw later scales.
         */
        const val TEXT_SIZE = 200f
        const val ICON_SIZE = 200f
        const val PADDING = 50f
        const val CORNER_RADIUS = 50f
    }
}
