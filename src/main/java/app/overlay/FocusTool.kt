/*
 * Draws and edits an on-screen focus overlay for the LINEAR, MIRRORED and RADIAL modes of
 * FocusSettings, using lines or a circle plus rotate and handle bitmaps. Two pooled vectors carry
 * the geometry. focusState is refilled from the settings when a gesture event is dirty and serves
 * as the base snapshot. workingState is re-seeded from that snapshot on each later move, changed
 * by the gesture diff, and written back through focusSettings.updateFocus. onDrawUI rebuilds
 * workingState from the settings before drawing, and a ValueAnimator fades the overlay from 1 to 0
 * after a delay that touch-up and settings changes restart.
 */
package app.overlay

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import app.geometry.TransformMatrix
import app.layout.Bitmaps
import app.layout.Easing
import app.layout.RectOverlapHelper
import app.layout.TouchGesture
import app.layout.SpriteVector as TransformedVector
import app.sdkcore.SdkContext
import androidx.annotation.MainThread
import events.SourceAnnotation
import layers.TransformAwareLayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

open class FocusTool(stateHandler: StateHandler) : TransformAwareLayer(stateHandler) {

  companion object {
    @JvmField
    var startDelay = 2000L

    @JvmField
    var animationDuration = 500L


    @JvmField
    val focusModes = ArrayList<FocusSettings.MODE>().apply {
      add(FocusSettings.MODE.LINEAR)
      add(FocusSettings.MODE.MIRRORED)
      add(FocusSettings.MODE.RADIAL)
    }

    @JvmField
    var touchRadius = 24f
    const val STATE_IDLE = 0
    const val STATE_ACTIVE = 1
  }

  /**
   * Chosen by hitTest on a dirty single-pointer event; later move events branch on it to decide
   * which part of the geometry the diff changes.
   */
  enum class DragRegion {
    NONE,
    INNER_RADIUS,
    OUTER_RADIUS
  }

  /**
   * BOTTOM puts the handle icon's bottom edge at the offset point, so the icon sits beyond it;
   * CENTER centres the icon on that point.
   */
  enum class Anchor {
    CENTER,
    BOTTOM
  }

  private val animator: ValueAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
    duration = animationDuration
    // Inside apply the bare name would be the animator's own property, so the companion value is
    // qualified explicitly.
    startDelay = Companion.startDelay

    // Each frame copies the animated value into alpha, falling back to 0 if it is not a Float,
    // then requests a redraw.
    addUpdateListener { animation ->
      alpha = animation.animatedValue as? Float ?: 0f
      postInvalidateUi()
    }
  }

  /**
   * Transparency for the focus lines
   * Goes from `0` to `1` and is changed by the [animator]
   *
   * @see [setAnimationActive]
   */

  private var alpha = 0f

  /**
   * Internal Paint object
   */
  private val paint = Paint().apply {
    style = Paint.Style.STROKE
    // The alpha byte of this colour is overwritten by paint.alpha on every visible draw, so only
    // the white RGB part lasts; the icons use this paint too and fade with the lines.
    color = 0x60FFFFFF
    isAntiAlias = true
    isFilterBitmap = true
  }

  /**
   * The rectangle which contains the focal point line
   */
  private val ovalRect: RectF = RectF()

  /**
   * Determines which points of the focus will be dragged
   */
  var dragRegion = DragRegion.NONE

  /**
   * Shared state model: read for position, radii and angle, and written through updateFocus at the
   * end of each non-dirty move.
   */
  private val focusSettings: FocusSettings = stateHandler.getStateModel(FocusSettings::class.java)

  /**
   * Bitmap for the rotate icon.
   */
  private val rotateIcon = Bitmaps.decodeResource(SdkContext.getContext(), FocusIcons.ROTATE)

  /**
   * Bitmap for the move icon with handle.
   */
  private val handleIcon = Bitmaps.decodeResource(SdkContext.getContext(), FocusIcons.HANDLE)

  /**
   * Shared by rotatePoints and both icon draw methods; every use calls reset and setRotate first,
   * so no rotation carries over between calls.
   */
  private val transformMatrix = TransformMatrix.permanent()

  /**
   * Rectangle where we draw the focus icons
   */
  private val iconRect = RectF()

  /**
   * Gesture snapshot: refreshed from the settings on dirty events; the hit tests read its
   * destination values and each move re-seeds workingState from its source values.
   */
  private val focusState: TransformedVector = TransformedVector.POOL.obtain()

  /**
   * Scratch vector overwritten both by onDrawUI and by every move event; moves call setSource
   * first, so values left by a draw do not leak into an edit.
   */
  private val workingState: TransformedVector = TransformedVector.POOL.obtain()

  @SourceAnnotation("FocusSettings.GRADIENT_RADIUS", "FocusSettings.POSITION")
  @MainThread
  fun onGradientChanged() {
    // A radius or position change makes the overlay fully visible and restarts the delayed fade.
    setAnimationActive(false)
  }

  @SourceAnnotation("FocusSettings.INTENSITY")
  @MainThread
  fun onIntensityChanged() {
    refreshLayer()
  }


  /**
   * Returns true if the inner radius was touched
   */
  fun isInnerRadiusTouched(screenTouchPos: FloatArray): Boolean {
    val dist: Float = when (focusSettings.focusMode) {
      FocusSettings.MODE.RADIAL -> abs(focusState.destinationWidthRaw - RectOverlapHelper.distance(
          screenTouchPos[0],
          screenTouchPos[1],
          focusState.destinationX,
          focusState.destinationY
      ))
      FocusSettings.MODE.MIRRORED -> {
        val points = rotatePoints(
            focusState.destinationX,
            focusState.destinationY,
            -focusState.destinationRotationRaw,
            floatArrayOf(screenTouchPos[0], screenTouchPos[1])
        )
        // Distance to the nearer line, e.g. centreY 200, width 40, unrotated touch y 235:
        // |235-200+40| = 75 and |235-200-40| = 5, so 5.
        min(abs(points[1] - focusState.destinationY + focusState.destinationWidthRaw), abs(points[1] - focusState.destinationY - focusState.destinationWidthRaw))
      }
      FocusSettings.MODE.LINEAR,
      FocusSettings.MODE.GAUSSIAN,
      FocusSettings.MODE.NO_FOCUS -> return false
    }
    // Inclusive comparison, so a touch exactly at the tolerance still counts.
    return touchRadius * uiDensity >= dist
  }

  /**
   * Returns true if the outer radius was touched
   */
  fun isOuterRadiusTouched(touchPos: FloatArray): Boolean {
    // The handle points lie at ± destinationHeightRaw on the vertical axis through the centre and
    // are rotated into screen space; rotatePoints maps the array in place and returns it, so
    // indices 0-1 are the top point and 2-3 the bottom one.
    val point = rotatePoints(
        focusState.destinationX,
        focusState.destinationY,
        focusState.destinationRotationRaw,
        floatArrayOf(
            focusState.destinationX, focusState.destinationY - focusState.destinationHeightRaw,
            focusState.destinationX, focusState.destinationY + focusState.destinationHeightRaw))
    val distTop = RectOverlapHelper.distance(touchPos[0], touchPos[1], point[0], point[1])
    // LINEAR draws only the handle at the plain rotation, so only the top point is tested; the
    // other modes also draw the opposite handle and accept the nearer of the two.
    val dist = if (focusSettings.focusMode != FocusSettings.MODE.LINEAR) {
      RectOverlapHelper.distance(touchPos[0], touchPos[1], point[2], point[3]).coerceAtMost(distTop)
    } else {
      distTop
    }
    return dist <= touchRadius * uiDensity
  }

  /**
   * Tests the touched position
   * @see DragRegion#INNER_RADIUS
   * @see DragRegion#OUTER_RADIUS
   */
  fun hitTest(screenTouchPos: FloatArray): DragRegion {
    // The outer handles are checked first, so a touch within tolerance of both a handle and the
    // inner edge resolves to OUTER_RADIUS.
    if (isOuterRadiusTouched(screenTouchPos)) {
      return DragRegion.OUTER_RADIUS
    }
    return if (isInnerRadiusTouched(screenTouchPos)) {
      DragRegion.INNER_RADIUS
    } else DragRegion.NONE
  }

  override fun onActivated() {
    super.onActivated()
    postInvalidateUi()
  }

  override fun onDeactivated() {
    super.onDeactivated()
    postInvalidateUi()
  }

  override fun onDrawUI(canvas: Canvas) {
    // Don't draw anything if the layer is disabled or the focus mode has no ui
    if (!isEnabled || !focusModes.contains(focusSettings.focusMode)) {
      return
    }

    // Must run before setRelativeSource so the relative settings are mapped through the current
    // world transform and image size.
    updateImageBounds()
    workingState.setRelativeSource(
        focusSettings.focusX,
        focusSettings.focusY,
        focusSettings.clampedInnerRadius,
        focusSettings.clampedOuterRadius,
        focusSettings.focusAngle)

    val centerX = workingState.destinationX
    val centerY = workingState.destinationY
    val rotation = workingState.destinationRotationRaw
    // Width is the inner radius (circle radius, or half the gap between mirrored lines); height is
    // the handle distance from the centre.
    val radius = workingState.destinationWidthRaw
    val handleOffset = workingState.destinationHeightRaw

    // we make the focal visible if alpha > 0...
    if (alpha > 0) {
      paint.strokeWidth = 2f * uiDensity
      // Paint alpha peaks at 128: animated alpha 0.5 gives 64, and a finished fade skips drawing
      // entirely.
      paint.alpha = (128f * alpha).roundToInt()

      when (focusSettings.focusMode) {
        FocusSettings.MODE.RADIAL -> {
          // Draw a radial ellipse
          ovalRect.set(
              centerX - radius,
              centerY - radius,
              centerX + radius,
              centerY + radius)
          canvas.drawOval(ovalRect, paint)
          drawRotateIcon(canvas, centerX, centerY, rotation, radius)
          val anchor = Anchor.BOTTOM
          drawHandle(canvas, centerX, centerY, rotation, handleOffset, anchor)
          // Rotating by an extra 180 degrees places the second handle on the opposite side at the
          // same offset.
          drawHandle(canvas, centerX, centerY, rotation + 180, handleOffset, anchor)
        }
        FocusSettings.MODE.MIRRORED -> {
          // Five times the larger view side keeps line ends off-screen at any rotation.
          val lineLength = max(viewRect.width(), viewRect.height()) * 5f
          // Two horizontal lines at centreY - radius and centreY + radius before rotation; indices
          // 0-3 form the first line and 4-7 the second.
          val unrotatedPoints = floatArrayOf(centerX - lineLength, centerY - radius, centerX + lineLength, centerY - radius, centerX - lineLength, centerY + radius, centerX + lineLength, centerY + radius)
          val rotatedPoints = rotatePoints(
              centerX,
              centerY,
              rotation,
              unrotatedPoints)
          canvas.drawLine(rotatedPoints[0], rotatedPoints[1], rotatedPoints[2], rotatedPoints[3], paint)
          canvas.drawLine(rotatedPoints[4], rotatedPoints[5], rotatedPoints[6], rotatedPoints[7], paint)
          drawRotateIcon(canvas, centerX, centerY, rotation, radius)
          val anchor = Anchor.BOTTOM
          drawHandle(canvas, centerX, centerY, rotation, handleOffset, anchor)
          drawHandle(canvas, centerX, centerY, rotation + 180, handleOffset, anchor)
        }
        FocusSettings.MODE.LINEAR -> {
          val linePadding = max(viewRect.width(), viewRect.height()) * 5f
          val linearPoints = floatArrayOf(
              centerX - linePadding, centerY,
              centerX + linePadding, centerY)
          val rotatedLinearPoints = rotatePoints(
              centerX,
              centerY,
              rotation,
              linearPoints
          )
          drawRotateIcon(canvas, centerX, centerY, rotation, radius)
          canvas.drawLine(rotatedLinearPoints[0], rotatedLinearPoints[1], rotatedLinearPoints[2], rotatedLinearPoints[3], paint)
          // LINEAR uses one handle, centred on the offset point.
          drawHandle(canvas, centerX, centerY, rotation, handleOffset, Anchor.CENTER)
        }
        else -> Unit
      }
    }
  }

  /**
   * Draw the rotate Icon with a rotation. The icon is never drawn larger than the radius.
   */
  private fun drawRotateIcon(
      canvas: Canvas,
      centerX: Float,
      centerY: Float,
      rotation: Float,
      radius: Float
  ) {
    canvas.save()
    transformMatrix.reset()
    transformMatrix.setRotate(rotation, centerX, centerY)
    canvas.concat(transformMatrix)
    // Half sizes are capped at the radius, e.g. a 64 px icon with radius 20 is drawn into a 40 by
    // 40 rect.
    val hw = (rotateIcon.width / 2f).coerceAtMost(radius)
    val hh = (rotateIcon.height / 2f).coerceAtMost(radius)
    iconRect.set(centerX - hw, centerY - hh, centerX + hw, centerY + hh)
    canvas.drawBitmap(rotateIcon, null, iconRect, paint)
    canvas.restore()
  }

  /**
   * Draw one of the handle icons with rotation.
   */
  private fun drawHandle(
      canvas: Canvas,
      centerX: Float,
      centerY: Float,
      rotation: Float,
      offset: Float,
      anchor: Anchor) {
    canvas.save()
    transformMatrix.reset()
    transformMatrix.setRotate(rotation, centerX, centerY)
    canvas.concat(transformMatrix)
    when (anchor) {
      // Before the canvas rotation this spans vertically from centreY - offset - icon height to
      // centreY - offset, so after rotation it points outward along the focus axis.
      Anchor.BOTTOM -> iconRect.set(
          centerX - handleIcon.width / 2f, centerY - handleIcon.height - offset,
          centerX + handleIcon.width / 2f, centerY - offset)
      Anchor.CENTER -> iconRect.set(
          centerX - handleIcon.width / 2f, centerY - handleIcon.height / 2f - offset,
          centerX + handleIcon.width / 2f, centerY + handleIcon.height / 2f - offset)
    }
    canvas.drawBitmap(handleIcon, null, iconRect, paint)
    canvas.restore()
  }

  @MainThread
  override fun onMotionEvent(event: TouchGesture) {
    // Don't process touch without any ui
    if (!isEnabled || !focusModes.contains(focusSettings.focusMode)) {
      return
    }

    when (event.action) {
      // Pressing holds the overlay fully visible; lifting restarts the fade delay.
      MotionEvent.ACTION_DOWN -> setAnimationActive(true)
      MotionEvent.ACTION_UP -> setAnimationActive(false)
    }

    updateImageBounds()

    val screenEvent = event.parent
    // A dirty event only retakes the snapshot and hit-tests; no edit is applied until a following
    // non-dirty event.
    if (event.isDirty) {
      focusState.setRelativeSource(
          focusSettings.focusX,
          focusSettings.focusY,
          focusSettings.clampedInnerRadius,
          focusSettings.clampedOuterRadius,
          focusSettings.focusAngle)
      // With several pointers the hit test is skipped and dragRegion keeps its previous value.
      if (event.pointerCount == 1) {
        dragRegion = hitTest(screenEvent.getMappedPointer(0))
        if (dragRegion == DragRegion.INNER_RADIUS && focusSettings.focusMode == FocusSettings.MODE.RADIAL || dragRegion == DragRegion.OUTER_RADIUS) {
          // Anchors the gesture's local point at the focus centre for the handle and radial-edge
          // drags, so later diffs are computed with that point.
          screenEvent.setLocalPoint(focusState.destinationX, focusState.destinationY)
        }
      }
    } else {
      // Re-seeding from the snapshot means each move applies its diff to the snapshot geometry
      // rather than to the previous move's result.
      workingState.setSource(
          focusState.sourceX,
          focusState.sourceY,
          focusState.sourceWidthRaw,
          focusState.sourceHeightRaw,
          focusState.sourceRotationRaw)

      // Only make a snapshot while dragging of the inner or outer radius
      if (dragRegion == DragRegion.INNER_RADIUS && focusSettings.focusMode == FocusSettings.MODE.RADIAL || dragRegion == DragRegion.OUTER_RADIUS) {
        screenEvent.setLocalPoint(focusState.destinationX, focusState.destinationY)
      }

      // we have some touch pressure...
      val diff = screenEvent.obtainDiff()
      if (dragRegion == DragRegion.OUTER_RADIUS) {
        // ... and we are dragging the outer radius
        workingState.destinationRotationRaw = workingState.destinationRotationRaw + diff.angleDiff // add rotation
        workingState.destinationHeightRaw = workingState.destinationHeightRaw + diff.distanceDiff // scale from center

        if (focusSettings.focusMode == FocusSettings.MODE.LINEAR) {
          // LINEAR ties width to half the handle distance, e.g. height 80 gives width 40.
          workingState.destinationWidthRaw = workingState.destinationHeightRaw /2
        }
      } else if (dragRegion == DragRegion.INNER_RADIUS) {
        // ... and we are dragging the inner radius
        if (focusSettings.focusMode == FocusSettings.MODE.RADIAL) {
          workingState.destinationWidthRaw = workingState.destinationWidthRaw + diff.distanceDiff // add scaling

        } else if (focusSettings.focusMode == FocusSettings.MODE.MIRRORED) {
          val distY: Float
          // Current and start touch points are rotated into the focus's unrotated frame, using the
          // angle as adjusted by mirrorAngle, so vertical travel can be measured across the lines.
          val points = rotatePoints(
              focusState.destinationX,
              focusState.destinationY,
              worldTransform.mirrorAngle(-focusState.destinationRotationRaw),
              floatArrayOf(diff.currentX, diff.currentY, diff.startX, diff.startY))

          // The sign depends on which side of the centre the start point lies, flipped when the
          // world transform has skew. E.g. centre y 200, start y 150, current y 140, no skew:
          // distY = 150 - 140 = 10, so the gap widens.
          if (points[3] < focusState.destinationY != worldTransform.hasSkew()) {
            distY = points[3] - points[1]
          } else {
            distY = points[1] - points[3]
          }
          workingState.destinationWidthRaw = workingState.destinationWidthRaw + distY
        }
      } else {
        // ... and we are dragging the focal point

        // update position+rotation relative to constraint offset
        workingState.offsetDestinationPosition(diff.xDiff, diff.yDiff)
        workingState.destinationRotationRaw = workingState.destinationRotationRaw + diff.angleDiff

        // update the radius
        workingState.destinationWidthRaw = workingState.destinationWidthRaw * diff.scale // scale the radius
        // A pinch scales both radii together, e.g. scale 1.5 turns width 40 into 60.
        workingState.destinationHeightRaw = workingState.destinationHeightRaw * diff.scale // scale the distance between inner and outer

        val imageRect = showState.getTransformedRect(worldTransform, MultiRect.obtain())

        // for this case only: update the position again and calculate and offset based on the
        // given transformation. So we make sure that we won't move the focus outside the image
        val imageX = imageRect.getLeft()
        val imageX2 = imageRect.getRight()
        val imageY = imageRect.getTop()
        val imageY2 = imageRect.getBottom()
        // The centre is clamped to the transformed image bounds, e.g. image x 0..1000 and x 1030
        // give clampX 1000 and offsetX -30.
        val clampX = Easing.clamp(workingState.destinationX, imageX, imageX2)
        val clampY = Easing.clamp(workingState.destinationY, imageY, imageY2)

        val offsetX = clampX - workingState.destinationX
        val offsetY = clampY - workingState.destinationY
        if (offsetX != 0f || offsetY != 0f) {
          // The snapshot is shifted by the same offset, so the overshoot is moved into the base
          // that later moves are re-seeded from.
          focusState.setDestinationPosition(focusState.destinationX + offsetX, focusState.destinationY + offsetY)
        }

        // Finally update the position relative to the constraint
        workingState.setDestinationPosition(clampX, clampY)

        // imageRect came from MultiRect.obtain and is returned here, on the only branch that
        // obtains it.
        imageRect.recycle()
      }

      focusSettings.updateFocus(
          workingState.sourceRatioX,
          workingState.sourceRatioY,
          workingState.sourceRotationRaw,
          workingState.sourceWidthRelativeToMin,
          workingState.sourceHeightRelativeToMin)

      // The diff is obtained and recycled only in the non-dirty branch, while screenEvent below is
      // recycled on both paths.
      diff.recycle()
    }

    screenEvent.recycle()
    refreshLayer()
  }



  /**
   * Maps the caller's array in place and returns that same array; synchronized on this instance
   * because the matrix is shared.
   */
  @Synchronized
  fun rotatePoints(
      centerX: Float,
      centerY: Float,
      rotation: Float,
      points: FloatArray): FloatArray {
    transformMatrix.reset()
    transformMatrix.setRotate(rotation, centerX, centerY)
    transformMatrix.mapPoints(points)
    return points
  }

  /**
   * Set the animation of this focal point
   * @param isActive If set to true the focal point stays fully visible, in the other case it fades out after a delay
   */
  private fun setAnimationActive(isActive: Boolean) {
    // Cancelling before the reset to 1 stops an in-flight fade from overwriting alpha.
    if (isActive) {
      animator.cancel()
      alpha = 1f
    } else {
      alpha = 1f
      // Cancel then start restarts the animator from its beginning, so the full start delay runs
      // again after each call.
      animator.cancel()
      animator.start()
    }
    postInvalidateUi()
  }

  @SourceAnnotation("FocusSettings.MODE")
  @MainThread
  fun onModeChanged() {
    // NO_FOCUS does not trigger the overlay fade-in; the layer is still refreshed.
    if (focusSettings.focusMode != FocusSettings.MODE.NO_FOCUS)
      setAnimationActive(false)
    refreshLayer()
  }

  /**
   * Sets the given image bounds to the handler which is responsible to limit the focus inside of these bounds
   */
  private fun updateImageBounds() {
    // Both vectors get the same transform and image size, so snapshot and working values share one
    // coordinate mapping.
    val imageRect = showState.imageRect
    focusState.updateTransformation(worldTransform, imageRect.width(), imageRect.height())
    workingState.updateTransformation(worldTransform, imageRect.width(), imageRect.height())
  }

  override fun doRespondOnClick(event: TouchGesture): Boolean {
    return false
  }

  override fun equals(other: Any?): Boolean {
    // Equality is by runtime class only, so any two instances of the same class compare equal;
    // hashCode follows the same rule.
    return other != null && javaClass == other.javaClass
  }

  override fun hashCode(): Int {
    return javaClass.hashCode()
  }

  override fun setImageRect(rect: Rect) {
    // The given rect is ignored; the layer only refreshes.
    refreshLayer()
  }

  @SourceAnnotation("EditorShowState.TRANSFORMATION")
  override fun onTransformChanged(state: EditorShowState?) {
    super.onTransformChanged(state)
  }

  override fun isRelativeToCrop(): Boolean = false
}
