/*
 * Holds the parameters of a focus effect layer: a center point, an angle, inner and outer radius
 * values, an intensity and a mode. Intensity and mode name their own state change keys. Position
 * and radius changes are announced only by updateFocus, updateInnerRadius and updateOuterRadius,
 * through explicit dispatchEvent calls, so a plain property write to those fields sends no
 * POSITION or GRADIENT_RADIUS event from this code. Readers should use the clamped radius getters,
 * which bound the stored radii and keep the outer radius beyond the inner one.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import annotations.ConstantsHolder
import app.sdkcore.FeatureFlag
import layers.ImageLayer
import app.overlay.FocusTool

open class FocusSettings : AbsLayerSettings {

    var focusAngle by SettingsProperty(0f)
    var focusX by SettingsProperty(0.5)
    var focusY by SettingsProperty(0.5)
    var focusInnerRadiusValue by SettingsProperty(0.25)
    var focusOuterRadiusValue by SettingsProperty(0.5)

    /**
     * The key string equals Keys.INTENSITY. Intensity also widens the gap that clampedOuterRadius
     * keeps above the inner radius.
     */
    var intensity by SettingsProperty(0.5f,
            stateChangeKeys = arrayOf("FocusSettings.INTENSITY")
    )
    var focusMode by SettingsProperty(MODE.NO_FOCUS,
            stateChangeKeys = arrayOf("FocusSettings.MODE")
    )

    /**
     * Returned value will be clipped between [minRadius] and 1.5
     */
    val clampedInnerRadius: Double
        get() = focusInnerRadiusValue.coerceIn(minRadius, 1.5)

    /**
     * Returned value will be clipped between clampedInnerRadius + intensity / 20 and 2.5
     */
    val clampedOuterRadius: Double
        get() = focusOuterRadiusValue.coerceIn(clampedInnerRadius + intensity / 20, 2.5)

    override fun getLayerName(): String? = null

    constructor(): super()
    constructor(parcel: Parcel): super(parcel)

    /**
     * Updates the focus values with one call.
     *
     * @param focusX x position of the focus
     * @param focusY y position of the focus
     * @param focusAngle angle of the focus
     * @param focusInnerRadius inner radius of the focus
     * @param focusOuterRadius outer radius of the focus
     */
    fun updateFocus(focusX: Double, focusY: Double, focusAngle: Float,
                    focusInnerRadius: Double, focusOuterRadius: Double
    ): FocusSettings {
        val diff = focusOuterRadius / focusInnerRadius

        // All five values are written before either event fires, so POSITION and GRADIENT_RADIUS
        // listeners see a consistent set. The method returns this so calls can be chained.
        this.focusX = focusX
        this.focusY = focusY
        this.focusAngle = focusAngle
        this.focusInnerRadiusValue = focusInnerRadius
        this.focusOuterRadiusValue = focusInnerRadius * diff

        dispatchEvent(Keys.POSITION)
        dispatchEvent(Keys.GRADIENT_RADIUS)
        return this
    }

    fun updateInnerRadius(newInnerRadius: Double) {
        focusInnerRadiusValue = newInnerRadius
        dispatchEvent(Keys.GRADIENT_RADIUS)
    }

    fun updateOuterRadius(newOuterRadius: Double) {
        focusOuterRadiusValue = newOuterRadius
        dispatchEvent(Keys.GRADIENT_RADIUS)
    }

    /**
     * The base reset runs first. The focus defaults are restored only when the FOCUS feature is
     * allowed; otherwise the current values stay.
     */
    override fun reset() {
        super.reset()
        // check for the FeatureFlag
        if (allowsEditing()) {
            focusX = 0.5
            focusY = 0.5
            focusMode = MODE.NO_FOCUS
            intensity = 0.5f
            focusAngle = 0f
            focusInnerRadiusValue = 0.25
            focusOuterRadiusValue = 0.5
        }
    }

    override fun getShowState(): Int? = 0

    override fun isMovable(): Boolean = true

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Throws NullPointerException if no state handler is bound yet.
     */
    override fun createLayer(): ImageLayer = FocusTool(stateHandler!!)

    final override fun allowsEditing() = isFeatureAllowed(FeatureFlag.FOCUS)

    enum class MODE {
        NO_FOCUS, RADIAL, MIRRORED, LINEAR, GAUSSIAN
    }

    @ConstantsHolder
    object Keys {
        const val STATE_REVERTED = "FocusSettings.STATE_REVERTED"

        const val MODE = "FocusSettings.MODE"
        const val POSITION = "FocusSettings.POSITION"
        const val GRADIENT_RADIUS = "FocusSettings.GRADIENT_RADIUS"
        const val INTENSITY = "FocusSettings.INTENSITY"
        const val NAME = "FocusSettings"
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<FocusSettings> = object : Parcelable.Creator<FocusSettings> {
            override fun createFromParcel(source: Parcel): FocusSettings = FocusSettings(source)

            override fun newArray(size: Int): Array<FocusSettings?> = arrayOfNulls(size)
        }

        /**
         * Lower bound of clampedInnerRadius. With the defaults, an inner radius of 0.25 stays as
         * it is and the outer floor is 0.25 + 0.5 / 20 = 0.275. So a stored outer radius of 0.1
         * reads as 0.275, while 0.5 stays 0.5. The inner radius tops out at 1.5, so the outer
         * floor passes the 2.5 ceiling, and coerceIn throws, only when intensity exceeds 20.
         */
        @JvmField val minRadius = 0.01
    }

}
