package app.ui.layer

import androidx.annotation.MainThread

@MainThread
class BitmapEdgePair(thumpDrawable: Int) : CornerGroup() {

  /**
   * Visibility and enabled change only on a real toggle. A disabled thumb reports MAX_VALUE, so
   * hidden thumbs cannot be hit.
   */
  @set:JvmName("setThumbsSelected")
  var selected: Boolean = false
    set(value) {
      if (field != value) {
        thumbs.forEach {
          it.setVisible(value)
          it.enabled = value
        }
      }
      field = value
    }

  val thumbs: List<BitmapEdge>

  init {
    thumbs = MutableList(2) {
      BitmapEdge(BitmapEdge.Placement.CENTER, thumpDrawable).apply {
        this@BitmapEdgePair.setWidthFactor(elementSize * density)
        enabled = selected
        setVisible(selected)
      }
    }.addAllTo(children)
    // Grows by one thumb size in px. This also sets the minimum thumb offset.
    setHeightScale(getHeightScale() + elementSize * density)
    tintColor.let { color ->
      thumbs[0].color = color
      thumbs[1].color = color
    }
  }

  var width = 0F
  var height = 0F
  var ratio = 0.1F

  override fun onSizeChanged(width: Float, height: Float) {
    super.onSizeChanged(width, height)

    // Offset is ratio times the larger recorded scale, but at least heightScale. A 600 x 400 scale
    // with ratio 0.1 gives 60.
    val thumbOffset = (Math.max(this.width, this.height) * ratio).coerceAtLeast(getHeightScale())

    thumbs[0].apply {
      positionX = width / 2f
      positionY = 0f - thumbOffset
    }
    thumbs[1].apply {
      positionX = width / 2f
      positionY = height + thumbOffset
      // The bottom thumb is turned 180 degrees to mirror the top one.
      setRotation(180f)
    }
  }

  override fun setScale(initialScaleX: Float, initialScaleY: Float) {
    // Stored so onSizeChanged can derive the thumb offset from the latest scale.
    width = initialScaleX
    height = initialScaleY
    super.setScale(initialScaleX + 2 * framePadding, initialScaleY + 2 * framePadding)
  }

  /** Space between the sprite and the frame on each side. */
  private var framePadding = 0f

  /** Whether the sprite fills its frame with a colour, so the frame takes that colour's contrast. */
  private var inverted = false

  fun setPadding(padding: Float) {
    framePadding = padding
  }

  fun setInverted(inverted: Boolean) {
    this.inverted = inverted
  }

  /** The colour the frame is drawn against while inverted; the frame turns light or dark to show on it. */
  fun setFrameColor(color: Int) {
    if (inverted) select(color) else deselect()
  }

  fun resetFrameColor() {
    deselect()
  }

  companion object Keeper {
    @JvmField
    var elementSize = 28F

    @JvmStatic
    val tintColor = generateId()
  }

}
