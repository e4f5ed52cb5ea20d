/*
 * Draws a clock face for the time read when the sticker is built: a filled disc, an outline ring
 * and one stroked path for both hands. The constructor makes three paints from the given colors
 * and reads the hour and minute once, so every later draw shows that same time. draw turns each
 * hand's tip about the center, joins hour tip, center and minute tip into one path, then paints
 * disc, ring and hands in that order in a fixed 1024 by 1024 space.
 */
package app.stickers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import app.geometry.TransformMatrix
import app.text2.FontTextDrawable
import ly.img.android.pesdk.backend.model.ImageSize
import java.util.Calendar

/**
 * Draws an analog clock.
 */
open class AnalogClockSticker(context: Context, lineColor: Int, circleColor: Int, circleOutlineColor: Int) : FontTextDrawable(context) {
  companion object {
    @Deprecated("")
    const val RADIUS = 492f

    @Deprecated("")
    const val OUTLINE_WIDTH = 40f

    @Deprecated("")
    const val LINE_WIDTH = 60f

    @Deprecated("")
    const val CENTER_X = 512f

    @Deprecated("")
    const val CENTER_Y = 512f

    @Deprecated("")
    const val HOUR_LINE_LENGTH = 265f

    @Deprecated("")
    const val MINUTE_LINE_LENGTH = 355f
  }

  private val outlineStrokePaint: Paint
  private val circlePaint: Paint
  private val handPaint: Paint
  private val calendar: Calendar
  private val hour: Int
  private val minute: Int

  init {
    outlineStrokePaint = Paint().apply {
      isAntiAlias = true
      color = circleOutlineColor
      style = Paint.Style.STROKE
      strokeWidth = OUTLINE_WIDTH
    }
    circlePaint = Paint().apply {
      isAntiAlias = true
      color = circleColor
      style = Paint.Style.FILL
    }
    handPaint = Paint().apply {
      isAntiAlias = true
      color = lineColor
      style = Paint.Style.STROKE
      strokeWidth = LINE_WIDTH
      strokeCap = Paint.Cap.ROUND
      strokeJoin = Paint.Join.BEVEL
    }
    calendar = Calendar.getInstance()
    // Calendar.HOUR runs 0 to 11, so noon and midnight both give 0 and an upright hour hand.
    hour = calendar.get(Calendar.HOUR)
    minute = calendar.get(Calendar.MINUTE)
  }

  override fun calculateSize() = ImageSize(1024, 1024)

  override fun draw(canvas: Canvas) {

    val minutePoint = floatArrayOf(CENTER_X, CENTER_Y - MINUTE_LINE_LENGTH)
    val hourPoint = floatArrayOf(CENTER_X, CENTER_Y - HOUR_LINE_LENGTH)

    val matrix = TransformMatrix.obtain()
    // Hour 3 gives 3 * 360 / 12 = 90 degrees, and minute 15 gives 15 * 360 / 60 = 90 degrees too.
    matrix.setRotate(hour * 360f / 12f, CENTER_X, CENTER_Y)
    matrix.mapPoints(hourPoint)
    matrix.recycle()

    val matrix2 = TransformMatrix.obtain()
    matrix2.setRotate(minute * 360f / 60f, CENTER_X, CENTER_Y)
    matrix2.mapPoints(minutePoint)
    matrix2.recycle()

    val path = Path().apply {
      moveTo(hourPoint[0], hourPoint[1])
      lineTo(CENTER_X, CENTER_Y)
      lineTo(minutePoint[0], minutePoint[1])
    }

    canvas.drawCircle(CENTER_X, CENTER_Y, RADIUS, circlePaint)
    // The 40-wide stroke is centered on radius 492, so the ring reaches 512 from the center,
    // exactly the canvas edge.
    canvas.drawCircle(CENTER_X, CENTER_Y, RADIUS, outlineStrokePaint)
    canvas.drawPath(path, handPaint)
  }
}
