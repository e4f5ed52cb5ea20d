package ly.img.android.pesdk.ui.model

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.os.Build
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import typography.TextStrings
import java.util.regex.Pattern

/**
 * Acts similar as TextView but only draws a single line of text that is horizontally and vertically centered.
 *
 * Note: This TextView strips all characters that are not letters, numbers, punctuation or separators.
 */
open class FontStyleTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    val drawBounds: MultiRect
    val defaultText: String
    val textRegex: String
    val drawPaint: TextPaint
    val drawPath: Path
    var cachedText: CharSequence? = null
    var cachedResult: String = ""

    init {
        // Prevents the extra font padding that regular TextViews add.
        includeFontPadding = false

        if (Build.VERSION.SDK_INT < 28) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        } else {
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }

        drawBounds = MultiRect.obtain()
        defaultText = resources.getText(TextStrings.Strings.default_text).toString()
        textRegex = "[^\\p{L}\\p{N}\\p{P}\\p{Z}]"

        drawPaint = TextPaint().apply {
            style = Paint.Style.FILL
        }

        drawPath = Path()
    }

    /**
     * super.draw is never called, so the regular TextView text layout is not painted. Only the
     * glyph path built below is drawn.
     */
    @SuppressLint("MissingSuperCall")
    override fun draw(canvas: Canvas) {
        drawPaint.color = textColors.getColorForState(drawableState, textColors.defaultColor)

        drawPaint.typeface = typeface
        // The path is built at ten times textSize, and the 0.1 scale below brings it back. For
        // example, 14px text gives a 140px path that is drawn at 14px.
        drawPaint.textSize = textSize * 10

        // If the text is blank or is stripped to blank, defaultText is drawn in its place.
        var textToDraw = stripUnsupportedChars(text).takeIf { it.isNotBlank() } ?: defaultText
        drawPaint.getTextPath(textToDraw, 0, textToDraw.length, 0F, 0F, drawPath)
        // The path starts at the baseline origin, so its top is usually negative. The centering
        // below uses these bounds, not the view's own text layout.
        drawPath.computeBounds(drawBounds, false)

        canvas.scale(0.1F, 0.1F, width / 2F, height / 2F)
        // Center the path inside the view.
        canvas.translate(-drawBounds.getLeft() + (width - drawBounds.getWidth()) / 2F, -drawBounds.getTop() + (height - drawBounds.getHeight()) / 2F)
        canvas.drawPath(drawPath, drawPaint)
    }

    /**
     * Removes every character that is not a letter, number, punctuation or separator.
     */
    fun stripUnsupportedChars(text: CharSequence): String {
        // Returns the cached result as long as the text is unchanged.
        if (text == cachedText) return cachedResult
        val result = Pattern.compile(textRegex).matcher(text).replaceAll("")
        cachedText = text
        cachedResult = result
        return result
    }

    /**
     * This is final because init calls setLayerType. An override would run before the subclass's
     * own fields are initialized.
     */
    final override fun setLayerType(layerType: Int, paint: Paint?) {
        super.setLayerType(layerType, paint)
    }
}
