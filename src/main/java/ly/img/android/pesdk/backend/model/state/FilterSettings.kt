package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import annotations.ConstantsHolder
import app.layout.clamp
import androidx.annotation.FloatRange
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import app.sdkcore.FeatureFlag

/**
 * Provides the settings of the global filter
 */
open class FilterSettings : ImglySettings {
  //region keys
  /**
   * Keys of the [FilterSettings]
   *
   * @see FilterSettings
   */
  @ConstantsHolder
  object Keys {
    /**
     * The simple name of the state class
     */
    const val name: String = "FilterSettings"

    /**
     * The key for the revert state action.
     */
    const val stateRevertedKey: String = "$name.STATE_REVERTED"

    /**
     * The key for the filter.
     */
    const val filterKey: String = "$name.FILTER"

    /**
     * The key for filter Intensity.
     */
    const val intensityKey: String = "$name.INTENSITY"
  }

  constructor() : super()

  /**
   * Used by CREATOR to restore the settings from a parcel.
   */
  constructor(parcel: Parcel) : super(parcel)

  public override fun onBind(stateHandler: StateHandler) {
    super.onBind(stateHandler)
    // onBindComplete runs only after the base binding has finished.
    onBindComplete()
  }

  //endregion keys

  //region variables
  private var filterValue: FilterAsset by SettingsProperty(
    FilterAsset.NONE, FilterAsset::class.java, RevertStrategy.PRIMITIVE, true,
    arrayOf(Keys.filterKey), null, null, null, null, null
  )

  /**
   * The applied filter intensity.
   */
  private var filterIntensityValue: Float by SettingsProperty(
    1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
    arrayOf(Keys.intensityKey), null, null, null, null, null
  )
  //endregion

  //region public api
  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }

  /**
   * The applied global filter.
   *
   * @return The applied global filter. If no filter is applied returns [FilterAsset.NONE].
   */
  fun getFilterAsset(): FilterAsset {
    return filterValue
  }

  /**
   * Sets the global filter.
   *
   * @param filter The wanted filter.
   */
  fun setFilterAsset(filter: FilterAsset) {
    this.filterValue = filter
  }

  /**
   * The applied filter intensity
   */
  fun getIntensity(): Float {
    return filterIntensityValue
  }

  /**
   * Set the applied filter intensity.
   *
   * @param value float value between 0f and 1f. If value is out of range it clamp value to [0f, 1f].
   */
  fun setIntensity(@FloatRange(from = 0.0, to = 1.0) value: Float) {
    // Out-of-range values are clamped, not rejected: 1.3 becomes 1.0 and -0.2 becomes 0.0.
    this.filterIntensityValue = value.clamp(0.0f, 1.0f)
  }

  override fun reset() {
    super.reset()
    // Defaults are restored only when the filter feature is allowed. Otherwise the filter and
    // intensity are left as they are.
    if (allowsEditing()) {
      filterValue = FilterAsset.NONE
      filterIntensityValue = 1f
    }
  }

  /**
   * Final, so subclasses cannot change the feature-flag check that gates reset.
   */
  final override fun allowsEditing(): Boolean {
    return isFeatureAllowed(FeatureFlag.FILTER)
  }

  //endregion
  companion object {
    //region creator
    /**
     *
     * [Parcelable.CREATOR]
     */
    @JvmField
    val CREATOR = object : Parcelable.Creator<FilterSettings> {
      // Parcelable requires this creator; it delegates to the parcel constructor.
      override fun createFromParcel(parcelIn: Parcel): FilterSettings {
        return FilterSettings(parcelIn)
      }

      override fun newArray(size: Int): Array<FilterSettings?> {
        return arrayOfNulls(size)
      }
    }
    //endregion
  }
}
