/*
 * Draws a filled bar shape chosen by type inside the pattern's frame, as a pattern with an empty
 * word list and default line attributes. draw switches on type, builds temporary MultiRect bars
 * from the frame's size, and paints them with one shared fill paint, or as rows of dots through
 * drawCircles. Each rect is obtained from MultiRect's pool and recycled before draw returns. The
 * init block passes the height and shearing angle to the base class after construction.
 */
package pattern

import android.graphics.Canvas
import android.graphics.Paint
import lineattributes.TextLineAttributes
import app.pattern.AbstractPattern
import app.text.StringWordList
import app.obvilix.ObviLixElement
import ly.img.android.pesdk.backend.model.chunk.MultiRect

/**
 * type is mutable, so changing it switches the shape drawn on the next draw call.
 */
class PatternDrawable(
	width: Float,
	height: Float,
	shearingAngle: Float = 0.0f,
	var type: PatternType
) : AbstractPattern(StringWordList(), width, TextLineAttributes.DEFAULT) {
	/**
	 * Built lazily on first use, so the colour is read from attributes once and kept by this
	 * paint.
	 */
	val paint: Paint by lazy {
		Paint().apply {
			isFilterBitmap = true
			isAntiAlias = true
			color = attributes.color
			style = Paint.Style.FILL
		}
	}

	override fun createTextElements(): List<ObviLixElement> {
		// Supplies a single element with empty text covering contentFrame, so the pattern lays out
		// no visible words.
		return listOf(ObviLixElement("", contentFrame, attributes.fontAsset))
	}

	override fun draw(canvas: Canvas) {
		when (type) {
			PatternType.rect -> {
				canvas.drawRect(frame, paint)
			}
			PatternType.doubleRect, PatternType.doubleRectFirstPunctuated, PatternType.doubleRectSecondPunctuated -> {
				// Each bar spans a third of the frame height. With 90, bottom starts at frame.top + 60.
				val width = frame.height() / 3
				val top = MultiRect.obtain()
				top.setTop(frame.top)
				top.setLeft(frame.left)
				top.setRight(top.left + frame.width())
				top.setBottom(top.top + width)

				val bottom = MultiRect.obtain()
				// Starting at two thirds of the height leaves the middle third empty between the
				// two bars.
				bottom.setTop(frame.top + 2 * width)
				bottom.setLeft(frame.left)
				bottom.setRight(bottom.left + frame.width())
				bottom.setBottom(bottom.top + width)

				// Only the three double types reach this branch, so the else case is never taken
				// here.
				when (type) {
					PatternType.doubleRect -> {
						canvas.drawRect(top, paint)
						canvas.drawRect(bottom, paint)
					}
					PatternType.doubleRectFirstPunctuated -> {
						drawCircles(top, canvas)
						canvas.drawRect(bottom, paint)
					}
					PatternType.doubleRectSecondPunctuated -> {
						canvas.drawRect(top, paint)
						drawCircles(bottom, canvas)
					}
					else -> throw RuntimeException()
				}

				// Rects go back to the pool only after both draws, since drawCircles still reads
				// them.
				top.recycle()
				bottom.recycle()
			}
			PatternType.longLine -> {
				// With a frame height of 200, the bar is 100 and its corner radius is half its own height.
				val width = frame.height() / 2f

				val rect = MultiRect.obtain()
				rect.setTop(frame.top)
				rect.setLeft(frame.left)
				rect.setRight(rect.left + frame.width())
				rect.setBottom(rect.top + width)

				// A corner radius of half the height rounds both ends fully into a pill.
				canvas.drawRoundRect(rect, rect.height() / 2f, rect.height() / 2f, paint)
				rect.recycle()
			}
			PatternType.longAndShortLine -> {
				// With a frame height of 100, space is 20 and shortWidth is 15.
				val space = frame.height() / 5f
				val shortWidth = space * 0.75f

				val top = MultiRect.obtain()
				top.setTop(frame.top + space)
				top.setLeft(frame.left)
				top.setRight(top.left + frame.width())
				top.setBottom(top.top + space)

				val bottom = MultiRect.obtain()
				// The short bar sits flush with the frame bottom, half the frame width wide and
				// centred; with width 200 and centerX 100 it runs from 50 to 150.
				bottom.setTop(frame.bottom - shortWidth)
				bottom.setLeft(frame.centerX() - frame.width() / 4f)
				bottom.setRight(frame.centerX() + frame.width() / 4f)
				bottom.setBottom(bottom.top + shortWidth)

				canvas.drawRoundRect(top, top.height() / 2f, top.height() / 2f, paint)
				canvas.drawRoundRect(bottom, bottom.height() / 2f, bottom.height() / 2f, paint)
				top.recycle()
				bottom.recycle()
			}
		}

	}

	fun drawCircles(rect: MultiRect, canvas: Canvas) {
		// Centres step by four radii, so radius 5 gives 5, 25, 45 from rect.left. Nothing is drawn
		// unless right exceeds the first centre.
		val radius = rect.height() / 2
		var left = rect.left + radius
		val right = rect.right - radius
		val center = rect.centerY()

		// Stepping by four radii leaves a gap equal to one diameter between neighbouring dots.
		while (left < right) {
			canvas.drawCircle(left, center, radius, paint)
			left += radius * 4
		}
	}

	init {
		// Width goes to the base constructor, while height is set here on size.
		size.height = height
		setShearingAngle(shearingAngle)
	}

	/**
	 * draw has a branch for every constant listed here.
	 */
	enum class PatternType {
		rect,
		doubleRect,
		doubleRectFirstPunctuated,
		doubleRectSecondPunctuated,
		longLine,
		longAndShortLine;
	}
}
