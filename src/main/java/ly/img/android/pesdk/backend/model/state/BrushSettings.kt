/*
 * Holds the brush tool's size, hardness, optional color and painting as settings properties, and
 * combines the first three into a Brush on each read. Size, hardness and color dispatch their
 * state keys when changed. Binding to a state handler resets the layer. hasChanges reports whether
 * the painting holds any chunks. The layer is a BrushLayer built from the bound state handler, so
 * createLayer needs onBind to have run first.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import annotations.ConstantsHolder
import app.sdkcore.FeatureFlag
import layers.ImageLayer
import ly.img.android.pesdk.backend.brush.models.Brush
import ly.img.android.pesdk.backend.brush.models.Painting
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import app.overlay.BrushLayer

/**
 * Settings to modify the brush tool.
 */
open class BrushSettings : AbsLayerSettings {

  var brushSize: Float by SettingsProperty(
    defaultValue = 0.05f,
    revertStrategy = RevertStrategy.NONE,
    false,
    stateChangeKeys = arrayOf(StateKeys.SIZE_KEY)
  )

  var brushHardness: Float by SettingsProperty(
    defaultValue = 0.5f,
    revertStrategy = RevertStrategy.NONE,
    false,
    stateChangeKeys = arrayOf(StateKeys.HARDNESS_KEY)
  )

  var brushColorValue: Int? by SettingsProperty(
    defaultValue = null,
    revertStrategy = RevertStrategy.NONE,
    false,
    stateChangeKeys = arrayOf(StateKeys.COLOR_KEY)
  )

  open val hasBrushColor: Boolean
    get() = brushColorValue != null

  var brushColor: Int
    get() = if (brushColorValue == null) NO_COLOR else brushColorValue!!
    set(value) {
      brushColorValue = value
    }

  val brush: Brush
    get() = Brush(brushSize.toDouble(), brushHardness.toDouble(), brushColor)

  var painting: Painting by SettingsProperty(
    defaultValue = Painting(),
    revertStrategy = RevertStrategy.REVERTIBLE_INTERFACE
  )

  constructor() : super() {
    painting = Painting()
  }

  constructor(parcel: Parcel) : super(parcel)

  @Throws(CloneNotSupportedException::class)
  override fun clone(): Any = super.clone()

  override fun onBind(stateHandler: StateHandler) {
    super.onBind(stateHandler)
    resetLayer()
  }

  /**
   * The chunk list is locked only while its size is read; also unlocks before the result is
   * returned, so an empty painting yields false.
   */
  override fun hasChanges(): Boolean = painting.chunks.lockList().let { chunks ->
    (chunks.size > 0).also { chunks.unlockList() }
  }

  override fun reset() {
    super.reset()
    // Defaults and a cleared painting are restored only when the brush feature is allowed;
    // otherwise the earlier size, hardness, color and strokes stay.
    if (allowsEditing()) {
      brushSize = 0.05f
      brushHardness = 0.5f
      brushColorValue = null
      painting.clear()
    }
  }

  override fun getAspect(): Float {
    return 1f
  }

  override fun isMovable(): Boolean = true

  override fun getLayerName(): String = "imgly_tool_brush"

  override fun getShowState(): Int = 2

  override fun createLayer(): ImageLayer =
    BrushLayer(stateHandler!!, this)

  final override fun allowsEditing(): Boolean =
    isFeatureAllowed(FeatureFlag.BRUSH)

  companion object {
    @JvmField
    var NO_COLOR = -1

    @JvmField
    val CREATOR: Parcelable.Creator<BrushSettings> = object : Parcelable.Creator<BrushSettings> {
      override fun createFromParcel(source: Parcel): BrushSettings = BrushSettings(source)

      override fun newArray(size: Int): Array<BrushSettings?> = arrayOfNulls(size)
    }
  }

  @ConstantsHolder
  object StateKeys {
    const val TAG = "BrushSettings"

    const val REVERTED_KEY = "$TAG.STATE_REVERTED"
    const val SIZE_KEY = "$TAG.SIZE"
    const val COLOR_KEY = "$TAG.COLOR"
    const val HARDNESS_KEY = "$TAG.HARDNESS"
  }
}
