package pattern

import android.graphics.Canvas
import android.graphics.Paint
import app.layout.PatternMode
import app.pattern.AbstractPattern
import app.text.StringWordList
import app.obvilix.ObviLixElement
import ly.img.android.pesdk.backend.model.chunk.MultiRect

class PatternDrawable(
	width: Float,
	height: Float,
	shearingAngle: Float = 0.0f,
	var type: PatternType
) : AbstractPattern(StringWordList(), width, PatternMode.DEFAULT) {
	/**
	 * The colour is read from fontConfig once, on first access. Later colour changes do not reach
	 * this paint.
	 */
	val paint: Paint by lazy {
		Paint().apply {
			isFilterBitmap = true
			isAntiAlias = true
			color = fontConfig.color
			style = Paint.Style.FILL
		}
	}

	override fun getEntries(): List<ObviLixElement> {
		return listOf(ObviLixElement("", elementBounds(), fontConfig.fontAsset))
	}

	override fun draw(canvas: Canvas) {
		when (type) {
			PatternType.rect -> {
				canvas.drawRect(frame, paint)
			}
			PatternType.doubleRect, PatternType.doubleRectFirstPunctuated, PatternType.doubleRectSecondPunctuated -> {
				// Each bar spans a third of n0(). With 90, bottom starts at q0() + 60.
				val width = frame.n0() / 3
				val top = MultiRect.obtain()
				top.W1(frame.q0())
				top.N1(frame.o0())
				top.T1(top.o0() + frame.r0())
				top.E1(top.q0() + width)

				val bottom = MultiRect.obtain()
				bottom.W1(frame.q0() + 2 * width)
				bottom.N1(frame.o0())
				bottom.T1(bottom.o0() + frame.r0())
				bottom.E1(bottom.q0() + width)

				// Only the three doubleRect types reach this branch.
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

				top.a()
				bottom.a()
			}
			PatternType.longLine -> {
				// With n0() 200, the bar is 100 and its corner radius is half its own n0().
				val width = frame.n0() / 2f

				val rect = MultiRect.obtain()
				rect.W1(frame.q0())
				rect.N1(frame.o0())
				rect.T1(rect.o0() + frame.r0())
				rect.E1(rect.q0() + width)

				canvas.drawRoundRect(rect, rect.n0() / 2f, rect.n0() / 2f, paint)
				rect.a()
			}
			PatternType.longAndShortLine -> {
				// With n0() 100, space is 20 and shortWidth is 15.
				val space = frame.n0() / 5f
				val shortWidth = space * 0.75f

				val top = MultiRect.obtain()
				top.W1(frame.q0() + space)
				top.N1(frame.o0())
				top.T1(top.o0() + frame.r0())
				top.E1(top.q0() + space)

				val bottom = MultiRect.obtain()
				bottom.W1(frame.Z() - shortWidth)
				bottom.N1(frame.centerX() - frame.r0() / 4f)
				bottom.T1(frame.centerX() + frame.r0() / 4f)
				bottom.E1(bottom.q0() + shortWidth)

				canvas.drawRoundRect(top, top.height() / 2f, top.height() / 2f, paint)
				canvas.drawRoundRect(bottom, bottom.height() / 2f, bottom.height() / 2f, paint)
				top.a()
				bottom.a()
			}
		}

	}

	fun drawCircles(rect: MultiRect, canvas: Canvas) {
		// Centres step by four radii, so radius 5 gives 5, 25, 45 from o0(). Nothing is drawn
		// unless right exceeds the first centre.
		val radius = rect.n0() / 2
		var left = rect.o0() + radius
		val right = rect.p0() - radius
		val center = rect.centerY()

		while (left < right) {
			canvas.drawCircle(left, center, radius, paint)
			left += radius * 4
		}
	}

	init {
		size().setHeight(height)
		setShearingAngle(shearingAngle)
	}

	enum class PatternType {
		rect,
		doubleRect,
		doubleRectFirstPunctuated,
		doubleRectSecondPunctuated,
		longLine,
		longAndShortLine;
	}
}
