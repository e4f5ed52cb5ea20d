package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StyleableRes
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import app.resources.ResourceIds
import app.state2.StateHandlerOwner
import app.layout.clamp
import androidx.core.content.res.ResourcesCompat.getColor as resolveColor

class ImgLyTooltip @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), StateHandlerOwner {

    /**
     * Edit mode has no view context to search, so a standalone StateHandler is created for layout
     * previews.
     */
    override var stateHandler: StateHandler =
        if (isInEditMode) StateHandler(context) else StateHandler.findInViewContext(context)
    private val path: Path = Path()
    private var paint: Paint = Paint().apply {
        isAntiAlias = true
        // Reads the companion's backgroundColorRes once, at construction; later changes only
        // affect new tooltips.
        color = resolveColor(context, backgroundColorRes, null)
    }

    var density = context.resources.displayMetrics.density

    /**
     * Horizontal offset of the arrow from the tooltip center; a change rebuilds the path
     */
    var offsetThumbX = 0.0f
        private set(value) {
            if (field != value) {
                field = value
                updatePath()
            }
        }

    /**
     * The x position last passed to [positionAt], limited to the screen
     */
    var thumbX = 0.0f

    /**
     * The y position last passed to [positionAt]
     */
    var thumbY = 0.0f

    var hangParent: ViewGroup? = null
    private var anchorView: View? = null

    private val anchorLocation = intArrayOf(0, 0)
    private val ownLocation = intArrayOf(0, 0)
    private val screenMaxPos = intArrayOf(0, 0)

    init {
        // Makes sure onDraw runs, so the bubble path is painted.
        setWillNotDraw(false)
        // The bottom padding leaves room for the arrow below the text
        setPadding(
            (density * 10).roundToInt(),
            (5 * density).roundToInt(),
            (10 * density).roundToInt(),
            (15 * density).roundToInt()
        )
        setTextColor(resolveColor(context, textColorRes, null))
    }

    /**
     * Returns array with 2 elements, with screensize, while Index `0` is width and `1`is height
     */
    private fun getScreenMaxPos(): IntArray = screenMaxPos.also {
        val displayMetrics = context.resources.displayMetrics
        it[0] = displayMetrics.widthPixels
        it[1] = displayMetrics.heightPixels
    }

    /**
     * Removes this view from its current parent and adds it to the given one
     */
    private fun setHangIn(newParent: ViewGroup?) {
        // Leaves the old parent first; a null parent just detaches.
        hangParent?.removeView(this)
        hangParent = newParent
        hangParent?.addView(this, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun detach(){
        setHangIn(null)
        anchorView = null
    }

    /**
     * Show Tooltip with a given text, on the last anchor position
     */
    fun showText(text: String, xPosition: Float = thumbX, yPosition: Float = thumbY) {
        setText(text)
        positionAt(xPosition, yPosition)
    }

    /**
     * Update the tooltip layout based on view size and thumb poition
     */
    @Synchronized
    fun updatePath() {
        // The arrow takes the bottom 10dp. With density 2, width 200 and offset 0, the arrow base
        // runs from x=80 to 120 at y=height-20 and the tip is at (100, height).
        val cornerRadius = 10.0f * density
        val arrowHalfWidth = density * 20.0f / 2.0f
        val thumbX = width / 2.0f + offsetThumbX
        path.apply {
            reset()
            moveTo(0f, 0f)
            lineTo(width.toFloat(), 0f)
            lineTo(width.toFloat(), height - cornerRadius)
            // Clamping keeps the arrow base inside the bubble; the tip itself is not clamped.
            lineTo((thumbX + arrowHalfWidth).clamp(0f, width.toFloat()), height - cornerRadius)
            lineTo(thumbX, height.toFloat())
            lineTo((thumbX - arrowHalfWidth).clamp(0f, width.toFloat()), height - cornerRadius)
            lineTo(0f, height - cornerRadius)
            lineTo(0f, 0f)
            close()
        }
    }

    /**
     * Position the tooltip to the given anchor position [x,y]
     */
    fun positionAt(x: Float, y: Float) {
        // Without an anchor, the last stored anchor location (initially 0,0) is reused.
        anchorView?.getLocationOnScreen(anchorLocation)
        getLocationOnScreen(ownLocation)

        // Keeps the whole bubble on screen. With the anchor at 0, width 200 and x=50, thumbX
        // becomes 100.
        thumbX = x.clamp(
            (-anchorLocation[0]) + width / 2.0f,
            (getScreenMaxPos()[0] - width / 2.0f) - anchorLocation[0]
        )

        thumbY = y
        // The arrow shifts by the clamped amount, -50 in that example, so it still points at x.
        offsetThumbX = x - thumbX

        // Subtracting the screen location from x turns screen coordinates into parent coordinates.
        // The bubble's left edge lands at thumbX-width/2 and its bottom at y, both relative to the
        // anchor.
        val newX = this.x.minus(ownLocation[0])
            .plus(anchorLocation[0]) + thumbX - width / 2.0f
        val newY = this.y.minus(ownLocation[1])
            .plus(anchorLocation[1]) + y - height
        translationX = newX
        translationY = newY
    }

    override fun onDraw(canvas: Canvas) {
        // Drawn before the text so the text stays on top.
        canvas.drawPath(path, paint)
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The path depends on width and height.
        updatePath()
    }

    companion object {

        @JvmField
        @StyleableRes
        var backgroundColorRes: Int = ResourceIds.Attr.tooltipBackgroundColor
        @JvmField
        @StyleableRes
        var textColorRes: Int = ResourceIds.Attr.tooltipTextColor

        /**
         * Static creational method for [ImgLyTooltip]
         *
         * @param view a anchor
         * @param text tooltip text
         */
        @JvmStatic
        @JvmOverloads
        fun create(view: View, text: String? = null): ImgLyTooltip {
            val contentView = view.rootView.findViewById<ViewGroup>(android.R.id.content)
            return ImgLyTooltip(view.context).apply {
                setText(text ?: "")
                setHangIn(contentView)
                anchorView = view
            }
        }
    }
}
