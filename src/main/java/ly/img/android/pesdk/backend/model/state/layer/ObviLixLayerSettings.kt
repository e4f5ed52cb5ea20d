package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import annotations.ConstantsHolder
import app.layout.clamp as clampSize
import app.overlay.StickerRenderer2
import app.sdkcore.FeatureFlag
import layers.ImageLayer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.text_design.layout.ObviLix

/**
 * The State of a Layer that will render a [ObviLix].
 * This state is used to store all settings of the text design layer.
 */
open class ObviLixLayerSettings @Keep @JvmOverloads constructor(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {

    /**
     * Stored unclamped; setTransform and applySizeValue write it as given, and only
     * getClampedSizeValue applies the companion limits. Both scaledSize and scaledPadding derive
     * from it.
     */
    var sizeValue: Double by SettingsProperty(0.75, revertStrategy = RevertStrategy.PRIMITIVE)

    /**
     * The normalized padding of the text design, as a factor of the size value.
     */
    var padding: Double by SettingsProperty(0.1, revertStrategy = RevertStrategy.PRIMITIVE, stateChangeKeys = arrayOf(ObviLixKeys.PADDING))
    var isObviLixInverted: Boolean by SettingsProperty(false, revertStrategy = RevertStrategy.PRIMITIVE)

    /**
     * The assigned ObviLix config. This state is used to create the actual renderer
     * in [createLayer]
     */
    /**
     * Set the new StickerConfig to this settings instance.
     */
    var stickerConfigValue: ObviLix? by SettingsProperty(null, ObviLix::class.java, RevertStrategy.CLONE_REVERT)

    /**
     * String which displays the text, which is used by the text design
     */
    var text: String by SettingsProperty("", revertStrategy = RevertStrategy.PRIMITIVE)

    /**
     * The deterministic random seed for the text design is used.
     */
    /**
     * Set a deterministic random seed for the text design rendering.
     */
    var seed: Long by SettingsProperty(System.nanoTime(), revertStrategy = RevertStrategy.PRIMITIVE)

    @Keep
    constructor(stickerConfig: ObviLix) : this() {
        // The no-arg constructor leaves the config null, and reading stickerConfig then throws
        // until one is set.
        stickerConfigValue = stickerConfig
    }

    /**
     * The assigned ObviLix config. This state is used to create the actual renderer
     * in [createLayer]
     */
    val stickerConfig: ObviLix
        get() = stickerConfigValue!!

    /**
     *  Color of the text design.
     */
    /**
     * Set the new color to this settings instance.
     */
    var color: Int by SettingsProperty(Color.WHITE, revertStrategy = RevertStrategy.PRIMITIVE, stateChangeKeys = arrayOf(ObviLixKeys.COLOR))

    /**
     * The ratio is used to scale down the selected ObviLix.
     * The size depends on the size of ObviLix, the scale added by [sizeValue] and
     * maybe a [ratio]
     */
    /**
     * Set a new ratio
     */
    var ratio = -1.0
        /**
         * A negative value means unset; the default of -1.0 makes isRatioUnset true until a ratio
         * is assigned.
         */
        set

    /**
     * Returns the calculated scale depending on [ratio] and [sizeValue]
     */
    val scaledSize: Double
        get() = if (isRatioUnset) {
            sizeValue
        } else {
            // The ratio only ever shrinks the size. With sizeValue 0.75, a ratio of 0.5 gives
            // 0.375, while a ratio of 2.0 or exactly 1.0 leaves 0.75.
            if (ratio < 1) {
                sizeValue * ratio
            } else {
                sizeValue
            }
        }

    /**
     * Returns true if no ratio is set.
     */
    val isRatioUnset: Boolean
        get() = ratio < 0

    /**
     * Returns the size value clamped between [minSizeValue] and [maxSizeValue].
     */
    fun getClampedSizeValue(): Double = sizeValue.clampSize(minSizeValue, maxSizeValue)

    /**
     * Returns true if the ObviLix fill and glow is inverted and shown as stroke
     */
    /**
     * Set to true if the ObviLix fill and glow should be inverted and shown as stroke
     */
    var isInverted: Boolean
        get() = isObviLixInverted
        set(obviLixIsInverted) {
            // Store first, then notify, so INVERT listeners read the new value.
            isObviLixInverted = obviLixIsInverted
            dispatchEvent(ObviLixKeys.INVERT)
        }

    /**
     * Returns the padding multiplied with the size value.
     */
    val scaledPadding: Double
        get() = padding * sizeValue

    final override fun allowsEditing(): Boolean = isFeatureAllowed(FeatureFlag.TEXT_DESIGN)

    /**
     * For example, "POSITION" maps to "ObviLixLayerSettings.POSITION".
     */
    override fun mapEvent(event: String): String = ObviLixKeys.NAME + "." + event

    override fun isMovable(): Boolean = false

    override fun getLayerName(): String = "imgly_tool_text_design_options"

    override fun getShowState(): Int = 12

    override fun hasChanges(): Boolean = true

    override fun createLayer(): ImageLayer = StickerRenderer2(stateHandler!!, this)

    override fun getAspect(): Float = 1f

    /**
     * Reset the text design random seed to a random value.
     */
    fun randomizeSeed() {

        // Only the seed changes here; unlike setSeed, no SEED event is sent.
        seed = System.nanoTime()
    }

    /**
     * Set the new StickerConfig and trigger [ObviLixKeys.CONFIG]
     */
    fun setStickerConfig(value: ObviLix) {

        stickerConfigValue = value
        dispatchEvent(ObviLixKeys.CONFIG)
    }

    /**
     * Set the new Position of the text design, its rotation in degree and the normalized size.
     */
    override fun updateTransform(newPositionX: Double, newPositionY: Double, rotationDeg: Float, newWidthValue: Double): ObviLixLayerSettings {
        // The width is written to sizeValue without clamping, and both events are sent only after
        // every field is assigned.
        hasInitialPosition = true

        normalizedXValue = newPositionX
        normalizedYValue = newPositionY

        sizeValue = newWidthValue

        rotationValue = rotationDeg

        dispatchEvent(ObviLixKeys.SPRITE_POSITION)
        dispatchEvent(ObviLixKeys.SPRITE_PLACEMENT_INVALID)
        return this
    }

    /**
     * Set a seed and trigger [ObviLixKeys.SEED]
     */
    fun setSeed(value: Long?) {

        // A null value throws NullPointerException before anything is stored or notified.
        seed = value!!
        dispatchEvent(ObviLixKeys.SEED)
    }

    /**
     * Set the padding as an absolute value, it is stored divided by the size value.
     */
    fun setRelativePadding(value: Double) {
        // Inverse of scaledPadding. With sizeValue 0.75, an absolute 0.15 is stored as 0.2, and
        // scaledPadding returns 0.15 again. A sizeValue of zero makes the stored padding infinite
        // or NaN.
        padding = value / sizeValue
    }

    /**
     * Set the size value and trigger the position events.
     */
    fun applySizeValue(value: Double) {

        sizeValue = value

        dispatchEvent(ObviLixKeys.SPRITE_POSITION)
        dispatchEvent(ObviLixKeys.SPRITE_PLACEMENT_INVALID)
    }

    override fun clone(): Any = super.clone()

    /**
     * Keys of the events which are triggered by [ObviLixLayerSettings].
     */
    @ConstantsHolder
    object ObviLixKeys {

        const val NAME = "ObviLixLayerSettings"

        const val STATE_REVERTED = "ObviLixLayerSettings.STATE_REVERTED"

        /**
         * Will notify if [setStickerConfig] is called.
         */
        const val CONFIG = "ObviLixLayerSettings.CONFIG"

        const val TEXT = "ObviLixLayerSettings.TEXT"

        /**
         * Will notify if [setSeed] is called.
         */
        const val SEED = "ObviLixLayerSettings.SEED"

        /**
         * Will notify if the color changes.
         */
        const val COLOR = "ObviLixLayerSettings.COLOR"

        /**
         * Will notify if the ObviLix is inverted.
         */
        const val INVERT = "ObviLixLayerSettings.INVERT"

        /**
         * Will notify if the ObviLix padding is changed.
         */
        const val PADDING = "ObviLixLayerSettings.PADDING"

        const val EDIT_MODE = "ObviLixLayerSettings.EDIT_MODE"

        const val SPRITE_POSITION = "ObviLixLayerSettings.SpriteLayer.POSITION"

        const val SPRITE_COLOR_FILTER = "ObviLixLayerSettings.SpriteLayer.COLOR_FILTER"

        const val SPRITE_FLIP_VERTICAL = "ObviLixLayerSettings.SpriteLayer.FLIP_VERTICAL"

        const val SPRITE_FLIP_HORIZONTAL = "ObviLixLayerSettings.SpriteLayer.FLIP_HORIZONTAL"

        const val SPRITE_PLACEMENT_INVALID = "ObviLixLayerSettings.SpriteLayer.PLACEMENT_INVALID"

        const val SPRITE_START_TIME = "ObviLixLayerSettings.SpriteLayer.START_TIME"

        const val SPRITE_END_TIME = "ObviLixLayerSettings.SpriteLayer.END_TIME"

    }

    /**
     * The size limits are mutable statics, so changing them affects getClampedSizeValue on every
     * instance.
     */
    companion object {

        /**
         * Static minimum text design size, used by [getClampedSizeValue].
         * Defaults to 0.05
         */
        @JvmField
        var minSizeValue: Double = 0.05

        /**
         * Static maximum text design size, used by [getClampedSizeValue].
         * Defaults to 2.5
         */
        @JvmField
        var maxSizeValue: Double = 2.5
        /**
         * Parcelable requires this; it rebuilds the layer through the Parcel constructor.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<ObviLixLayerSettings> {
            override fun createFromParcel(source: Parcel) = ObviLixLayerSettings(source)
            override fun newArray(size: Int): Array<ObviLixLayerSettings?> = arrayOfNulls(size)
        }
    }
}
