/*
 * Extends the corner frame with two short vertical bars centred on its left and right edges. Each
 * bar is a thicker LineEdge rotated 90 degrees. onSizeChanged places the bars after the superclass
 * has laid out the corners and lines.
 */
package app.ui.layer

import androidx.annotation.MainThread

@MainThread
class EdgePair : CornerGroup() {

  val elements: List<LineEdge>

  init {
    elements = MutableList(2) {
      LineEdge(
        CornerEdge.defaultColor,
        CornerGroup.lineWidth * 2
      ).apply {
        // Bar length is FREE_PANE_ELEMENT_SIZE dp (56 px at density 2); lineWidth·2 makes each bar
        // 4 dp thick.
        setWidthFactor(FREE_PANE_ELEMENT_SIZE * density)
        enabled = true
        setVisible(true)
        this@EdgePair.pivotFactor.apply {
          this[0] = 0.5F
          this[1] = 0.5F
        }
        setRotation(90F)
      }
    }.addAllTo(children)
    setHeightScale(getHeightScale() + FREE_PANE_ELEMENT_SIZE * density)
    tintColor.let { color ->
      elements[0].color = color
      elements[1].color = color
    }
  }

  override fun onSizeChanged(width: Float, height: Float) {
    super.onSizeChanged(width, height)

    elements[0].apply {
      positionX = lineWidth / 2f
      // Subtracting half the bar length centres the vertical bar on the midpoint of the side.
      positionY = height / 2f - rawWidth / 2
    }
    elements[1].apply {
      positionX = width + lineWidth / 2f
      positionY = height / 2f - rawWidth / 2
    }
  }

  companion object Keeper {
    @JvmField
    var FREE_PANE_ELEMENT_SIZE = 28F

    @JvmField
    val tintColor = generateId()
  }

}
