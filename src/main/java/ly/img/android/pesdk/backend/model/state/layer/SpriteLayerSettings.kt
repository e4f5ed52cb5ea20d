/*
 * Holds the editable state of a sprite layer: its position, rotation, mirror state, time range,
 * and colour settings that are combined lazily into one ColorMatrix. Values are stored through
 * SettingsProperty delegates. Setters mark the colour filter dirty, dispatch string events, or do
 * both. dispatchEvent sends each event, plus the subclass-mapped variant if it differs, to the
 * base class and to listeners registered with addCallback. getColorFilter rebuilds the matrix only
 * after a setter, onSave or onRestore has invalidated it, and it emits COLOR_FILTER_EVENT after
 * each rebuild.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.graphics.ColorMatrix
import android.os.Parcel
import annotations.ConstantsHolder
import compat.LegacyLayerSettings
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import layout.ColorMatrixFactors as ColorMatrixUtils
import java.util.concurrent.atomic.AtomicBoolean
import app.state2.StateChangeListener
import ly.img.android.pesdk.utils.WeakCallSet

/**
 * Subclasses must supply mapEvent and updateTransform; everything else here is shared sprite
 * state.
 */
@Suppress("UNCHECKED_CAST")
abstract class SpriteLayerSettings @JvmOverloads constructor(
    parcel: Parcel? = null
) : AbsLayerSettings(parcel), LegacyLayerSettings {

    // region implements Constants
    @ConstantsHolder
    object SpriteLayerEvents {
        /**
         * Every event name is prefixed with this tag, so START_TIME_EVENT is
         * "SpriteLayer.START_TIME".
         */
        const val SPRITE_LAYER_TAG = "SpriteLayer"
        const val START_TIME_EVENT = "$SPRITE_LAYER_TAG.START_TIME"
        const val END_TIME_EVENT = "$SPRITE_LAYER_TAG.END_TIME"
        const val CONFIG_EVENT = "$SPRITE_LAYER_TAG.CONFIG"
        const val POSITION_EVENT = "$SPRITE_LAYER_TAG.POSITION"
        const val SOLID_COLOR_EVENT = "$SPRITE_LAYER_TAG.SOLID_COLOR"
        const val COLORIZE_COLOR_EVENT = "$SPRITE_LAYER_TAG.COLORIZE_COLOR"
        const val COLOR_FILTER_EVENT = "$SPRITE_LAYER_TAG.COLOR_FILTER"
        const val FLIP_VERTICAL_EVENT = "$SPRITE_LAYER_TAG.FLIP_VERTICAL"
        const val FLIP_HORIZONTAL_EVENT = "$SPRITE_LAYER_TAG.FLIP_HORIZONTAL"
        /**
         * Dispatched together with the position, flip-horizontal and flip-vertical events, right
         * after each of them.
         */
        const val PLACEMENT_INVALID_EVENT = "$SPRITE_LAYER_TAG.PLACEMENT_INVALID"
    }

    companion object {
        const val DEFAULT_START_TIME = 0L
        /**
         * Being non-positive, this default makes the endTime getter report Long.MAX_VALUE shr 1.
         */
        const val DEFAULT_END_TIME = -1L
    }
    // endregion

    @Deprecated("Enum type is not needed anymore")
    constructor(enumClass: Class<out Enum<*>>?) : this()

    // region layer props
    var normalizedXValue: Double by SettingsProperty(0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

    /**
     * Both coordinates default to 0.5. Their setters dispatch no event here, unlike
     * setRotationAndPosition.
     */
    var normalizedYValue: Double by SettingsProperty(0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

    /**
     * Read-only aliases; spriteXLegacy and spriteYLegacy read through these.
     */
    val normalizedX
        get() = normalizedXValue

    val normalizedY
        get() = normalizedYValue

    /**
     * Stored in degrees; flipVertical adds 180 to it modulo 360.
     */
    var rotationValue: Float by SettingsProperty(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    val rotationDegrees
        get() = rotationValue

    /**
     * Returns the same stored value as rotationDegrees.
     */
    @get:Deprecated("Use rotation. Not supported for other layer types.", ReplaceWith("rotation"))
    override val rotation get() = rotationValue

    /**
     * Forwards to setRotationAndPosition and returns this so calls can be chained.
     */
    @Deprecated("Use rotation.", ReplaceWith("rotation = stickerRotation"))
    override fun setRotation(stickerRotation: Float): SpriteLayerSettings {
        setRotationAndPosition(stickerRotation)
        return this
    }

    /**
     * Despite its name, this writes only the rotation. It dispatches POSITION_EVENT and then
     * PLACEMENT_INVALID_EVENT, and each goes through mapEvent.
     */
    fun setRotationAndPosition(value: Float) {
        rotationValue = value
        dispatchEvent(SpriteLayerEvents.POSITION_EVENT)
        dispatchEvent(SpriteLayerEvents.PLACEMENT_INVALID_EVENT)
    }

    var hasInitialPosition: Boolean by SettingsProperty(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, false, arrayOf(), null, null, null, null, null)
    /**
     * Function form of the property above; both read the same delegate.
     */
    fun hasInitialPosition() = hasInitialPosition

    @get:Deprecated("Use rotation getSpriteY() instead.", ReplaceWith("spriteX"))
    override val spriteXLegacy: Double
        get() = normalizedX

    @get:Deprecated("Use rotation getSpriteY() instead.", ReplaceWith("spriteY"))
    override val spriteYLegacy: Double
        get() = normalizedY

    /**
     * Returns the layer-specific name for a shared event. Returning the input unchanged makes
     * dispatchEvent notify only once.
     */
    abstract fun mapEvent(event: String): String

    /**
     * Sets position, rotation and size of the sprite in one step.
     */
    abstract fun updateTransform(newPositionX: Double, newPositionY: Double, rotationDeg: Float, newSize: Double): SpriteLayerSettings

    /**
     * Notifies the event and, if it differs, the layer specific event it maps to.
     */
    override fun dispatchEvent(event: String) {
        // Order is fixed: the base class gets the original event, then the mapped one, and then
        // each listener gets the same pair. For example, if mapEvent turned "SpriteLayer.POSITION"
        // into another name, the base class and every listener would each receive both names.
        super.dispatchEvent(event)
        val mappedEvent = mapEvent(event)
        if (mappedEvent != event) super.dispatchEvent(mappedEvent)
        // Null until the first addCallback, so dispatching before that reaches no listener.
        stateChangeListeners?.forEach { listener ->
            listener.onStateChangeEvent(event)
            if (mappedEvent != event) listener.onStateChangeEvent(mappedEvent)
        }
    }

    /** The layers drawing this sprite, told about each event it dispatches; null until one is added. */
    private var stateChangeListeners: WeakCallSet<StateChangeListener>? = null

    /**
     * Synchronized so two concurrent first calls cannot each create a separate set and lose a
     * listener.
     */
    @Synchronized
    fun addCallback(listener: StateChangeListener) {
        (stateChangeListeners ?: WeakCallSet<StateChangeListener>().also { stateChangeListeners = it }).addCallback(listener)
    }

    fun removeCallback(listener: StateChangeListener) {
        // Does nothing when no listener was ever added.
        stateChangeListeners?.remove(listener)
    }
    // endregion

    // region Matrix-properties
    private var solidColorValue: Int by SettingsProperty(0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    /**
     * A value of 0 means unset for both colours. In rebuildColorFilter a non-zero solid colour
     * takes precedence and the colorize colour is then ignored.
     */
    private var colorizeColorValue: Int by SettingsProperty(0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

    /**
     * Starts true, so the first getColorFilter call builds the matrix even if no setter ran.
     */
    private val colorFilterDirty = AtomicBoolean(true)

    /**
     * A single instance that is reset and rebuilt in place. Callers of getColorFilter receive this
     * same object and see later rebuilds in it.
     */
    private val colorMatrixValue: ColorMatrix by SettingsProperty(ColorMatrix(), null, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    /**
     * Opacity defaults to 1 while contrast, brightness and saturation default to 0; each feeds the
     * matching ColorMatrixUtils factory.
     */
    private var opacityValue: Float by SettingsProperty(1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var contrastValue: Float by SettingsProperty(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var brightnessValue: Float by SettingsProperty(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var saturationValue: Float by SettingsProperty(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

    /**
     * Applied after the solid/colorize step and before the saturation, contrast, brightness and
     * opacity steps.
     */
    private var preConcatColorMatrix: ColorMatrix? = null

    fun setPreConcatColorMatrix(filter: ColorMatrix?) {
        preConcatColorMatrix = filter
        invalidateColorFilter()
    }

    /**
     * Applied last, after every other step.
     */
    private var postConcatColorMatrix: ColorMatrix? = null

    fun setPostConcatColorMatrix(filter: ColorMatrix?) {
        postConcatColorMatrix = filter
        invalidateColorFilter()
    }

    @Deprecated("Use setPreConcatColorMatrix() instead.")
    override fun setColorFilter(filter: ColorMatrix): SpriteLayerSettings {
        setPreConcatColorMatrix(filter)
        return this
    }

    fun getOpacity() = opacityValue

    /**
     * These adjustment setters dispatch no event of their own; COLOR_FILTER_EVENT follows on the
     * next rebuild.
     */
    fun setOpacity(value: Float) {
        opacityValue = value
        invalidateColorFilter()
    }

    fun getContrast() = contrastValue

    fun setContrast(value: Float) {
        contrastValue = value
        invalidateColorFilter()
    }

    fun getBrightness() = brightnessValue

    fun setBrightness(value: Float) {
        brightnessValue = value
        invalidateColorFilter()
    }

    fun getSaturation() = saturationValue

    fun setSaturation(value: Float) {
        saturationValue = value
        invalidateColorFilter()
    }


    open fun getSolidColor() = solidColorValue
    /**
     * Invalidates first and then dispatches, so a listener that calls getColorFilter on
     * SOLID_COLOR_EVENT gets the new matrix.
     */
    open fun setSolidColor(value: Int) {
        solidColorValue = value
        invalidateColorFilter()
        dispatchEvent(SpriteLayerEvents.SOLID_COLOR_EVENT)
    }

    @Deprecated("Use solidColor", ReplaceWith("solidColor = color"))
    override fun setSolidColorLegacy(color: Int) {
        setSolidColor(color)
    }

    @get:Deprecated("Use solidColor. Not supported for other layer types.", ReplaceWith("solidColor"))
    override val solidColorCompat: Int
        get() = getSolidColor()

    @Deprecated("Use colorizeColor. Not supported for other layer types.", ReplaceWith("solidColor = color"))
    override fun setSolidColorCompat(color: Int) {
        setSolidColor(color)
    }

    @Deprecated("Use solidColor instead.", ReplaceWith("solidColor = color"))
    override fun setSolidColorDeprecated(color: Int) {
        setSolidColor(color)
    }

    open val colorizeColor get() = colorizeColorValue

    /**
     * Same order as setSolidColor: store, invalidate, then dispatch.
     */
    open fun setColorizeColor(color: Int) {
        colorizeColorValue = color
        invalidateColorFilter()
        dispatchEvent(SpriteLayerEvents.COLORIZE_COLOR_EVENT)
    }

    @Deprecated("Use colorizeColor", ReplaceWith("colorizeColor = color"))
    override fun setColorizeColorLegacy(color: Int) {
        setColorizeColor(color)
    }

    @get:Deprecated("Use solidColor. Not supported for other layer types.", ReplaceWith("colorizeColor"))
    override val colorizeColorCompat: Int
        get() = colorizeColor

    @Deprecated("Use colorizeColor. Not supported for other layer types.", ReplaceWith("colorizeColor = color"))
    override fun setColorizeColorCompat(color: Int) {
        setColorizeColor(color)
    }

    @Deprecated("Use colorizeColor instead.", ReplaceWith("colorizeColor = color"))
    override fun setColorizeColorDeprecated(color: Int) {
        setColorizeColor(color)
    }


    /**
     * A ColorFilter to be applied to the layer
     */
    override fun getColorFilter(): ColorMatrix {
        // Rebuilds only if dirty, then returns the shared matrix instance.
        rebuildColorFilter()
        return colorMatrixValue
    }

    /**
     * Synchronized together with compareAndSet, so each invalidation causes at most one rebuild. A
     * setter that runs during a rebuild sets the flag again and forces another rebuild later.
     */
    @Synchronized
    protected open fun rebuildColorFilter() {
        if (colorFilterDirty.compareAndSet(true, false)) {
            // Back to identity, so earlier steps do not accumulate across rebuilds.
            colorMatrixValue.reset()
            // Desaturates first, then replaces RGB with constant offsets in the 0..255 range and
            // scales alpha. For example, 0x80FF0000 gives r=255, g=0, b=0 and a≈0.502: every pixel
            // turns red and keeps about half its original alpha.
            if (solidColorValue != 0) {
                val r = Color.red(solidColorValue).toFloat()
                val g = Color.green(solidColorValue).toFloat()
                val b = Color.blue(solidColorValue).toFloat()
                val a = Color.alpha(solidColorValue) / 255f
                val solidColorMatrix = ColorMatrix()
                solidColorMatrix.setSaturation(0f)
                solidColorMatrix.postConcat(ColorMatrix(floatArrayOf(
                        0f, 0f, 0f, 0f, r,
                        0f, 0f, 0f, 0f, g,
                        0f, 0f, 0f, 0f, b,
                        0f, 0f, 0f, a, 0f
                )))
                colorMatrixValue.postConcat(solidColorMatrix)
            } else if (colorizeColorValue != 0) {
                val colorizeMatrix = ColorMatrix()
                val r = Color.red(colorizeColorValue) / 255f
                val g = Color.green(colorizeColorValue) / 255f
                val b = Color.blue(colorizeColorValue) / 255f
                val a = Color.alpha(colorizeColorValue) / 255f
                colorizeMatrix.setSaturation(0f)
                colorizeMatrix.postConcat(ColorMatrix(floatArrayOf(
                        r, 0f, 0f, 0f, 0f,
                        0f, g, 0f, 0f, 0f,
                        0f, 0f, b, 0f, 0f,
                        0f, 0f, 0f, a, 0f
                )))
                colorMatrixValue.postConcat(colorizeMatrix)
            }
            // postConcat applies each matrix after the previous ones, so reordering these lines
            // changes the result.
            preConcatColorMatrix?.let { colorMatrixValue.postConcat(it) }
            colorMatrixValue.postConcat(ColorMatrixUtils.createSaturationMatrix(saturationValue))
            colorMatrixValue.postConcat(ColorMatrixUtils.createContrastMatrix(contrastValue))
            colorMatrixValue.postConcat(ColorMatrixUtils.createBrightnessMatrix(brightnessValue))
            colorMatrixValue.postConcat(ColorMatrixUtils.createOpacityMatrix(opacityValue))
            postConcatColorMatrix?.let { colorMatrixValue.postConcat(it) }
            // Dispatched from inside the lock and only when a rebuild actually happened.
            dispatchEvent(SpriteLayerEvents.COLOR_FILTER_EVENT)
        }
    }

    /**
     * Saving or restoring can change delegated values without the setters running, so the matrix
     * is forced to rebuild.
     */
    override fun onSave(saveState: Settings.SettingsMemento) {
        super.onSave(saveState)
        invalidateColorFilter()
    }

    override fun onRestore() {
        super.onRestore()
        invalidateColorFilter()
    }

    /**
     * Open so subclasses can react when colour state changes; this only sets the flag.
     */
    protected open fun invalidateColorFilter() {
        colorFilterDirty.set(true)
    }
    // endregion

    // region mirror and time props
    private var horizontalMirrored: Boolean by SettingsProperty(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    /**
     * True if this layer is currently horizontal mirrored.
     * @return true if the sprite is displayed mirrored
     */
    override fun isHorizontalMirrored() = horizontalMirrored

    /**
     * Set the horizontal mirrored state see
     * @see .isHorizontalMirrored for more details.
     * This event will set the horizontal mirror state to ```!isHorizontalMirrored```
     */
    override fun flipHorizontal(): SpriteLayerSettings {
        // Toggles the flag, then dispatches FLIP_HORIZONTAL_EVENT and PLACEMENT_INVALID_EVENT in
        // that order.
        horizontalMirrored = !isHorizontalMirrored()
        dispatchEvent(SpriteLayerEvents.FLIP_HORIZONTAL_EVENT)
        dispatchEvent(SpriteLayerEvents.PLACEMENT_INVALID_EVENT)
        return this
    }

    /**
     * Mirrors the layer vertically by rotating it by 180 degrees and toggling
     * the horizontal mirror state.
     * @see .isHorizontalMirrored for more details.
     */
    override fun flipVertical(): SpriteLayerSettings {
        // For example, 270 becomes 450 % 360 = 90. A negative start keeps its sign, so -270
        // becomes -90.
        rotationValue = (rotationValue + 180) % 360
        horizontalMirrored = !isHorizontalMirrored()
        dispatchEvent(SpriteLayerEvents.FLIP_VERTICAL_EVENT)
        dispatchEvent(SpriteLayerEvents.PLACEMENT_INVALID_EVENT)
        return this
    }

    /**
     * Unlike most properties here, this delegate and endTimeInNanoValue list an event name in
     * their events array.
     */
    var startTimeInNano: Long by SettingsProperty(DEFAULT_START_TIME, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(SpriteLayerEvents.START_TIME_EVENT), null, null, null, null, null)

    /**
     * Values of 0 or below read back through endTime as 4611686018427387903 (Long.MAX_VALUE shr
     * 1). Adding any non-negative amount up to that size stays within Long range.
     */
    private var endTimeInNanoValue: Long by SettingsProperty(DEFAULT_END_TIME, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(SpriteLayerEvents.END_TIME_EVENT), null, null, null, null, null)

    // Without a positive end time the layer lasts practically forever.
    var endTime: Long
        get() = if (endTimeInNanoValue > 0) endTimeInNanoValue else Long.MAX_VALUE shr 1
        set(value) {
            // Stores the raw value, so a non-positive value written here is still replaced by the
            // getter.
            endTimeInNanoValue = value
        }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // Overridden only to make clone public; the copying itself happens in the superclass.
        return super.clone()
    }

    // endregion
}
