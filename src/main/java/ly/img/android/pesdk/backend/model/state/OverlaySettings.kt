package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import annotations.ConstantsHolder
import app.overlay.OverlayLayer
import androidx.annotation.FloatRange
import app.editor.types.BlendMode
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import app.sdkcore.FeatureFlag

/**
 * This class defines the settings of the [OverlayLayer].
 */
open class OverlaySettings @JvmOverloads constructor(parcel: Parcel? = null) : AbsLayerSettings(parcel) {

  /**
   * Fixed 1:1 aspect for the overlay layer.
   */
  override fun getAspect(): Float = 1f

  override fun isMovable(): Boolean {
    return true
  }

  override fun getLayerName(): String? = null

  override fun getShowState(): Int {
    return EditorShowState.CANVAS_MODE_EDIT
  }

  @Throws(CloneNotSupportedException::class)
  override fun clone(): Any {
    return super.clone()
  }

  /**
   * Defaults apply only when the overlay feature is enabled. They set intensity to the
   * declared 0.5.
   */
  override fun reset() {
    super.reset()
    if (allowsEditing()) {
      setIntensity(0.5f)
      blendMode = BlendMode.NORMAL
      overlayAsset = OverlayAsset.DEFAULT
    }
  }

  override fun addToLayerList() {}

  /**
   * Each call builds a new OverlayLayer bound to this settings object.
   */
  override fun createLayer(): OverlayLayer {
    return OverlayLayer(stateHandler, this)
  }

  /**
   * The overlay asset.
   */
  var overlayAsset: OverlayAsset by SettingsProperty(
    OverlayAsset.DEFAULT, OverlayAsset::class.java, RevertStrategy.PRIMITIVE, true,
    arrayOf(Events.BACKDROP_EVENT), null, null, null, null, null
  )

  /**
   * The blend mode.
   */
  var blendMode: BlendMode by SettingsProperty(
    BlendMode.NORMAL, BlendMode::class.java, RevertStrategy.PRIMITIVE, true,
    arrayOf(Events.BLEND_MODE_EVENT), null, null, null, null, null
  )

  /**
   * The overlay intensity.
   */
  var overlayIntensity: Float by SettingsProperty(
    0.5f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
    arrayOf(Events.INTENSITY_EVENT), null, null, null, null, null
  )

  /**
   * Returns the overlay intensity.
   */
  val intensity: Float
    get() = overlayIntensity

  /**
   * Set the overlay intensity to the overlay settings, limited to 0..1.
   *
   * @param newIntensity The overlay intensity.
   */
  fun setIntensity(@FloatRange(from = 0.0, to = 1.0) newIntensity: Float) {
    // Values outside 0..1 are clamped rather than rejected. For example, 1.4 is stored as 1 and
    // -0.2 as 0.
    overlayIntensity = newIntensity.coerceIn(0f, 1f)
  }

  /**
   * Final, so subclasses can't change the OVERLAY feature check that reset depends on.
   */
  final override fun allowsEditing(): Boolean {
    return isFeatureAllowed(FeatureFlag.OVERLAY)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<OverlaySettings> = object : Parcelable.Creator<OverlaySettings> {
      override fun createFromParcel(source: Parcel): OverlaySettings {
        return OverlaySettings(source)
      }

      override fun newArray(size: Int): Array<OverlaySettings?> {
        return arrayOfNulls(size)
      }
    }
  }

  @ConstantsHolder
  object Events {
    const val TAG = "OverlaySettings"

    /** Is triggered when a new BACKDROP is set to [OverlaySettings]*/
    const val BACKDROP_EVENT = "OverlaySettings.BACKDROP"

    /** Is triggered when a new BLEND MODE is set to [OverlaySettings]*/
    const val BLEND_MODE_EVENT = "OverlaySettings.BLEND_MODE"

    /** Is triggered the INTENSITY of [OverlaySettings] updated*/
    const val INTENSITY_EVENT = "OverlaySettings.INTENSITY"

    const val POSITION_EVENT = "OverlaySettings.POSITION"

    const val PLACEMENT_INVALID_EVENT = "OverlaySettings.PLACEMENT_INVALID"

    const val STATE_REVERTED_EVENT = "OverlaySettings.STATE_REVERTED"
  }
}
