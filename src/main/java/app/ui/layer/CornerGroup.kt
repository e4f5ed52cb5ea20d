/*
 * Builds a rectangular frame from four corner brackets and four connecting lines, all children of
 * one layer group. The constructor creates them, sets a base size that fits two corners plus
 * insets on each axis, and centres the pivot. On each size change, onSizeChanged moves three
 * corners to the frame's edges. It then reads each corner's bounding rectangle to stretch a line
 * across the gap between two corners, leaving an edgeInset gap at both ends. Every bounding
 * rectangle taken there comes from a pool and is recycled once its line is placed.
 */
package app.ui.layer

import androidx.annotation.MainThread
import ly.img.android.pesdk.backend.model.chunk.MultiRect

@MainThread
open class CornerGroup : LayerGroup() {
  private val topLeft: EdgeElement
  private val topRight: EdgeElement
  private val bottomLeft: EdgeElement
  private val bottomRight: EdgeElement

  private val lines: List<LineEdge>

  init {
    // Each corner's colour is a generated id from Keeper; addTo puts the corner into children and
    // returns it for the field.
    topLeft = topLeftColor.let { color ->
      CornerEdge(CornerEdge.Corner.TOP_LEFT).also {
        it.color = color
      }.addTo(children)
    }
    topRight = topRightColor.let { color ->
      CornerEdge(CornerEdge.Corner.TOP_RIGHT).also {
        it.color = color
      }.addTo(children)
    }
    bottomLeft = bottomLeftColor.let { color ->
      CornerEdge(CornerEdge.Corner.BOTTOM_LEFT).also {
        it.color = color
      }.addTo(children)
    }
    bottomRight = bottomRightColor.let { color ->
      CornerEdge(CornerEdge.Corner.BOTTOM_RIGHT).also {
        it.color = color
      }.addTo(children)
    }

    // Order matters: onSizeChanged treats index 0 as the top line, 1 as bottom, 2 as left and 3 as
    // right.
    val linesAdd = List(4) {
      LineEdge(thicknessInDp = lineWidth)
    }.addAllTo(children)
    lines = linesAdd

    // The minimum size is two corner widths plus an inset at each side; for example, (14·2 + 2·5)
    // dp = 38 dp, or 76 px at density 2.
    setBaseWidth((CornerEdge.width * 2 + 2 * edgeInset) * density)
    setBaseHeight((CornerEdge.height * 2 + 2 * edgeInset) * density)

    pivotFactor.let {
      it[0] = 0.5f
      it[1] = 0.5f
    }
  }

  override fun onSizeChanged(width: Float, height: Float) {
    // topLeft is not moved here; the other three corners are placed at the given width and height
    // relative to it.
    topRight.positionX = width
    topRight.positionY = 0f
    bottomRight.positionX = width
    bottomRight.positionY = height
    bottomLeft.positionX = 0f
    bottomLeft.positionY = height

    var rectLine: MultiRect

    // top, bottom, left and right lines span the gaps between the corners
    lines[0].apply {
      // The top line runs from the right edge of the top-left bracket to the left edge of the
      // top-right one, pulled in by edgeInset·density at each end (10 px at density 2).
      rectLine = topLeft.boundingRect
      val rectLineAppend = topRight.boundingRect
      setAnchoredPosition(
        rectLine.getRight() + edgeInset * density,
        rectLine.getTop(),
        rectLineAppend.getLeft() - edgeInset * density,
        rectLineAppend.getTop(),
        LineEdge.Anchor.TOP
      )
      rectLine.recycle()
      rectLineAppend.recycle()
    }
    lines[1].apply {
      rectLine = bottomLeft.boundingRect
      val bottomRightBoundingRect = bottomRight.boundingRect
      setAnchoredPosition(
        rectLine.getRight() + edgeInset * density,
        rectLine.getBottom(),
        bottomRightBoundingRect.getLeft() - edgeInset * density,
        bottomRightBoundingRect.getBottom(),
        LineEdge.Anchor.TOP
      )
      rectLine.recycle()
      bottomRightBoundingRect.recycle()
    }
    lines[2].apply {
      rectLine = topLeft.boundingRect
      val bottomLeftBoundingRect = bottomLeft.boundingRect
      setAnchoredPosition(
        rectLine.getLeft(),
        rectLine.getBottom() + edgeInset * density,
        bottomLeftBoundingRect.getLeft(),
        bottomLeftBoundingRect.getTop() - edgeInset * density,
        LineEdge.Anchor.TOP
      )
      rectLine.recycle()
      bottomLeftBoundingRect.recycle()
    }
    lines[3].apply {
      // The right line starts at the bottom-right bracket and ends at the top-right one, so it
      // runs upward. The left line runs downward from top-left.
      rectLine = topRight.boundingRect
      val bottomRightBoundingRect = bottomRight.boundingRect
      setAnchoredPosition(
        bottomRightBoundingRect.getRight(),
        bottomRightBoundingRect.getTop() - edgeInset * density,
        rectLine.getRight(),
        rectLine.getBottom() + edgeInset * density,
        LineEdge.Anchor.TOP
      )
      rectLine.recycle()
      bottomRightBoundingRect.recycle()
    }
  }

  override fun getScaledWidth(): Float {
    // This adds one corner size on each side; for example, 8 dp · 2 at density 2 adds 32 px.
    return super.getScaledWidth() + (cornerSize * density * 2)
  }

  override fun getScaledHeight(): Float {
    return super.getScaledHeight() + (cornerSize * density * 2)
  }

  /**
   * These overrides only forward to the superclass.
   */
  override fun setWidthFromScreen(value: Float) {
    super.setWidthFromScreen(value)
  }

  override fun setHeightFromScreen(value: Float) {
    super.setHeightFromScreen(value)
  }


  companion object Keeper {
    @JvmStatic
    val cornerSize: Float = 8f
    @JvmStatic
    val edgeInset: Float = 5f
    @JvmStatic
    val lineWidth: Float = 2F
    @JvmStatic
    val topLeftColor = generateId()
    @JvmStatic
    val topRightColor = generateId()
    @JvmStatic
    val bottomLeftColor = generateId()
    @JvmStatic
    val bottomRightColor = generateId()
  }
}
