/*
 * Holds twelve float color adjustments (gamma, blacks, whites, shadow, clarity, exposure,
 * contrast, highlight, sharpness, saturation, brightness, temperature) as settings state that can
 * be parceled and cloned. Each public property reads and writes through its own SettingDelegate
 * and passes the KProperty stored in PROPERTIES at a fixed index, so the delegate fields, the
 * indices and the accessors must stay aligned. Each default is written twice: once as the
 * delegate's initial value and once as a companion constant that resetAdjustments writes back.
 * onCreate resets the values only when the ADJUSTMENTS feature is allowed.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import annotations.ConstantsHolder
import app.sdkcore.FeatureFlag
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The class is open, but allowsEditing is final, so a subclass cannot change the feature check
 * that decides whether onCreate resets the values.
 */
open class ColorAdjustmentSettings : ImglySettings {

    /**
     * Rebuilds state from a parcel, and CREATOR calls it; this class reads nothing itself and
     * hands the parcel straight to ImglySettings.
     */
    constructor(parcel: Parcel) : super(parcel)

    /**
     * Each key is NAME plus a dot plus a suffix, so KEY_GAMMA evaluates to
     * "ColorAdjustmentSettings.GAMMA"; renaming NAME changes every key.
     */
    @ConstantsHolder
    object Keys {
        const val NAME = "ColorAdjustmentSettings"

        private const val KEY_PREFIX = "$NAME."
        const val KEY_STATE_REVERTED = KEY_PREFIX + "STATE_REVERTED"
        // Every adjustment delegate lists this key next to its own key, while no delegate in this
        // class references KEY_STATE_REVERTED.
        const val KEY_PREVIEW_DIRTY = KEY_PREFIX + "PREVIEW_DIRTY"

        const val KEY_TEMPERATURE = KEY_PREFIX + "TEMPERATURE"
        const val KEY_SATURATION = KEY_PREFIX + "SATURATION"
        const val KEY_BRIGHTNESS = KEY_PREFIX + "BRIGHTNESS"
        const val KEY_HIGHLIGHT = KEY_PREFIX + "HIGHLIGHT"
        const val KEY_SHARPNESS = KEY_PREFIX + "SHARPNESS"
        const val KEY_CONTRAST = KEY_PREFIX + "CONTRAST"
        const val KEY_EXPOSURE = KEY_PREFIX + "EXPOSURE"
        const val KEY_CLARITY = KEY_PREFIX + "CLARITY"
        const val KEY_SHADOW = KEY_PREFIX + "SHADOW"
        const val KEY_BLACKS = KEY_PREFIX + "BLACKS"
        const val KEY_WHITES = KEY_PREFIX + "WHITES"
        const val KEY_GAMMA = KEY_PREFIX + "GAMMA"

    }

    /**
     * Gamma is the only adjustment that starts at 1.0 rather than 0.0. The arguments after the
     * default are the boxed Float class, a primitive revert strategy, a true flag, the keys tied
     * to this value, and then five nulls.
     */
    val gammaDelegate: SettingDelegate<Float> = SettingsProperty(
        1.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(Keys.KEY_GAMMA, Keys.KEY_PREVIEW_DIRTY),
        null, null, null, null, null,
    )
    /**
     * The eleven delegates from here on share this shape, with a 0.0 default and their own key.
     * Keep each default equal to its DEFAULT_ constant, or a fresh instance and a reset one will
     * hold different values.
     */
    val blacksDelegate: SettingDelegate<Float> = SettingsProperty(
        0.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(Keys.KEY_BLACKS, Keys.KEY_PREVIEW_DIRTY),
        null, null, null, null, null,
    )
    val whitesDelegate: SettingDelegate<Float> = SettingsProperty(
        0.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(Keys.KEY_WHITES, Keys.KEY_PREVIEW_DIRTY),
        null, null, null, null, null,
    )
    val shadowDelegate: SettingDelegate<Float> = SettingsProperty(
        0.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(Keys.KEY_SHADOW, Keys.KEY_PREVIEW_DIRTY),
        null, null, null, null, null,
    )
    val clarityDelegate: SettingDelegate<Float> = SettingsProperty(
        0.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(Keys.KEY_CLARITY, Keys.KEY_PREVIEW_DIRTY),
        null, null, null, null, null,
    )
    val exposureDelegate: SettingDelegate<Float> = SettingsProperty(
        0.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(Keys.KEY_EXPOSURE, Keys.KEY_PREVIEW_DIRTY),
        null, null, null, null, null,
    )
    val contrastDelegate: SettingDelegate<Float> = SettingsProperty(
        0.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(Keys.KEY_CONTRAST, Keys.KEY_PREVIEW_DIRTY),
        null, null, null, null, null,
    )
    val highlightDelegate: SettingDelegate<Float> = SettingsProperty(
        0.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(Keys.KEY_HIGHLIGHT, Keys.KEY_PREVIEW_DIRTY),
        null, null, null, null, null,
    )
    val sharpnessDelegate: SettingDelegate<Float> = SettingsProperty(
        0.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(Keys.KEY_SHARPNESS, Keys.KEY_PREVIEW_DIRTY),
        null, null, null, null, null,
    )
    val saturationDelegate: SettingDelegate<Float> = SettingsProperty(
        0.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(Keys.KEY_SATURATION, Keys.KEY_PREVIEW_DIRTY),
        null, null, null, null, null,
    )
    val brightnessDelegate: SettingDelegate<Float> = SettingsProperty(
        0.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(Keys.KEY_BRIGHTNESS, Keys.KEY_PREVIEW_DIRTY),
        null, null, null, null, null,
    )
    val temperatureDelegate: SettingDelegate<Float> = SettingsProperty(
        0.0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(Keys.KEY_TEMPERATURE, Keys.KEY_PREVIEW_DIRTY),
        null, null, null, null, null,
    )

    /**
     * Assigns every default through the public setters, so each write passes through that
     * delegate's setValue the same way an ordinary assignment does; the delegates themselves are
     * never replaced.
     */
    fun resetAdjustments() {
        gamma = DEFAULT_GAMMA
        blacks = DEFAULT_BLACKS
        whites = DEFAULT_WHITES
        shadow = DEFAULT_SHADOW
        clarity = DEFAULT_CLARITY
        exposure = DEFAULT_EXPOSURE
        contrast = DEFAULT_CONTRAST
        highlight = DEFAULT_HIGHLIGHT
        sharpness = DEFAULT_SHARPNESS
        saturation = DEFAULT_SATURATION
        brightness = DEFAULT_BRIGHTNESS
        temperature = DEFAULT_TEMPERATURE
    }

    /**
     * super.onCreate runs first, so the reset happens after the base setup; if editing is not
     * allowed, the values stay as they were.
     */
    override fun onCreate() {
        super.onCreate()

        if (allowsEditing()) {
            resetAdjustments()
        }
    }

    /**
     * Delegates to ImglySettings.clone; this class does no extra copying of its delegates.
     */
    override fun clone(): Any = super.clone()

    /**
     * The result depends only on whether FeatureFlag.ADJUSTMENTS is allowed for this settings
     * object, and onCreate uses it to decide whether to reset.
     */
    final override fun allowsEditing(): Boolean {
        return isFeatureAllowed(FeatureFlag.ADJUSTMENTS)
    }

    /**
     * A no-argument constructor for a fresh instance; nothing in this file calls it.
     */
    @Suppress("UNUSED")
    constructor() : super()

    companion object {

        // Gamma defaults to 1.0 and every other adjustment to 0.0; these constants must match the
        // initial values passed to the delegates above.
        const val DEFAULT_GAMMA = 1.0f
        const val DEFAULT_BLACKS = 0.0f
        const val DEFAULT_WHITES = 0.0f
        const val DEFAULT_SHADOW = 0.0f
        const val DEFAULT_CLARITY = 0.0f
        const val DEFAULT_EXPOSURE = 0.0f
        const val DEFAULT_CONTRAST = 0.0f
        const val DEFAULT_HIGHLIGHT = 0.0f
        const val DEFAULT_SHARPNESS = 0.0f
        const val DEFAULT_SATURATION = 0.0f
        const val DEFAULT_BRIGHTNESS = 0.0f
        const val DEFAULT_TEMPERATURE = 0.0f

        // Property references handed to the setting delegates, indexed like the accessors below
        private val PROPERTIES = arrayOf(
            ColorAdjustmentSettings::gamma,
            ColorAdjustmentSettings::blacks,
            ColorAdjustmentSettings::whites,
            ColorAdjustmentSettings::shadow,
            ColorAdjustmentSettings::clarity,
            ColorAdjustmentSettings::exposure,
            ColorAdjustmentSettings::contrast,
            ColorAdjustmentSettings::highlight,
            ColorAdjustmentSettings::sharpness,
            ColorAdjustmentSettings::saturation,
            ColorAdjustmentSettings::brightness,
            ColorAdjustmentSettings::temperature,
        )

        // @JvmField exposes this creator as a static field for the Android Parcelable mechanism.
        // createFromParcel goes through the parcel constructor, and newArray(3), for example,
        // returns [null, null, null].
        @JvmField
        val CREATOR: Parcelable.Creator<ColorAdjustmentSettings?> =
            object : Parcelable.Creator<ColorAdjustmentSettings?> {
                override fun createFromParcel(source: Parcel): ColorAdjustmentSettings {
                    return ColorAdjustmentSettings(source)
                }

                override fun newArray(size: Int): Array<ColorAdjustmentSettings?> {
                    return arrayOfNulls(size)
                }
            }
    }

    /**
     * Each accessor pairs its delegate with the PROPERTIES entry at the same position, from gamma
     * at 0 to temperature at 11. Inserting a property means updating the array and every later
     * index.
     */
    var gamma: Float
        get() = gammaDelegate.getValue(this, PROPERTIES[0])
        set(value) {
            gammaDelegate.setValue(this, PROPERTIES[0], value)
        }
    var blacks: Float
        get() = blacksDelegate.getValue(this, PROPERTIES[1])
        set(value) {
            blacksDelegate.setValue(this, PROPERTIES[1], value)
        }
    var whites: Float
        get() = whitesDelegate.getValue(this, PROPERTIES[2])
        set(value) {
            whitesDelegate.setValue(this, PROPERTIES[2], value)
        }
    var shadow: Float
        get() = shadowDelegate.getValue(this, PROPERTIES[3])
        set(value) {
            shadowDelegate.setValue(this, PROPERTIES[3], value)
        }
    var clarity: Float
        get() = clarityDelegate.getValue(this, PROPERTIES[4])
        set(value) {
            clarityDelegate.setValue(this, PROPERTIES[4], value)
        }
    var exposure: Float
        get() = exposureDelegate.getValue(this, PROPERTIES[5])
        set(value) {
            exposureDelegate.setValue(this, PROPERTIES[5], value)
        }
    var contrast: Float
        get() = contrastDelegate.getValue(this, PROPERTIES[6])
        set(value) {
            contrastDelegate.setValue(this, PROPERTIES[6], value)
        }
    var highlight: Float
        get() = highlightDelegate.getValue(this, PROPERTIES[7])
        set(value) {
            highlightDelegate.setValue(this, PROPERTIES[7], value)
        }
    var sharpness: Float
        get() = sharpnessDelegate.getValue(this, PROPERTIES[8])
        set(value) {
            sharpnessDelegate.setValue(this, PROPERTIES[8], value)
        }
    var saturation: Float
        get() = saturationDelegate.getValue(this, PROPERTIES[9])
        set(value) {
            saturationDelegate.setValue(this, PROPERTIES[9], value)
        }
    var brightness: Float
        get() = brightnessDelegate.getValue(this, PROPERTIES[10])
        set(value) {
            brightnessDelegate.setValue(this, PROPERTIES[10], value)
        }
    var temperature: Float
        get() = temperatureDelegate.getValue(this, PROPERTIES[11])
        set(value) {
            temperatureDelegate.setValue(this, PROPERTIES[11], value)
        }

}
