/*
 * Holds the state of a text sprite layer: its text size, bounding-box width and TextStickerConfig,
 * on top of the position and rotation it shares with SpriteLayerSettings. Transform calls write
 * position, rotation, size and width together and then dispatch TextLayerKeys events, whose names
 * mapEvent prefixes with the class key. Requested text sizes are clamped into the companion's
 * minTextSize to maxTextSize range, and the width is rescaled by how far that clamp moved the
 * request.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import annotations.ConstantsHolder
import app.layout.clamp as clampTo
import app.layout.clamp as toRange
import app.overlay.FlipListener
import app.sdkcore.FeatureFlag
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

open class TextLayerSettings @Keep @JvmOverloads constructor(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {

    var stickerTextSizeValue: Double by SettingsProperty(0.05, revertStrategy = RevertStrategy.PRIMITIVE)
    /**
     * Width of the text bounding box; it starts at -1.0 until setBoundingBoxWidth or
     * setTransformWithBoundingBox stores a value, and updateTransform rescales whatever is stored.
     */
    var stickerWidthValue: Double by SettingsProperty(-1.0, revertStrategy = RevertStrategy.PRIMITIVE)

    /**
     * The [TextStickerConfig] of this layer, which will decide how this text will look like.
     */
    var stickerConfig: TextStickerConfig by SettingsProperty(TextStickerConfig.DEFAULT, revertStrategy = RevertStrategy.CLONE_REVERT, stateChangeKeys = arrayOf(TextLayerKeys.CONFIG))

    @Keep
    constructor(stickerConfig: TextStickerConfig) : this() {
        this.stickerConfig = stickerConfig
    }

    /**
     * Clamped on every read, so changing minTextSize or maxTextSize takes effect at once; a stored
     * 2.0 reads as 1.5 with the defaults.
     */
    val clampedTextSize: Double
        get() = stickerTextSizeValue.clampTo(minTextSize, maxTextSize)

    val widthValue: Double
        get() = stickerWidthValue

    final override fun allowsEditing(): Boolean = isFeatureAllowed(FeatureFlag.TEXT)

    /**
     * For example, "POSITION" maps to "TextLayerSettings.POSITION".
     */
    override fun mapEvent(event: String) = TextLayerKeys.NAME + "." + event

    override fun getLayerName(): String = "imgly_tool_text_options"

    override fun getShowState(): Int = 12

    override fun hasChanges(): Boolean = true

    /**
     * The renderer gets this instance and the state handler, which must already be set or the
     * non-null assertion throws.
     */
    override fun createLayer(): FlipListener = FlipListener(stateHandler!!, this)

    override fun getAspect(): Float = 1f

    override fun isMovable(): Boolean = false

    public override fun clone(): Any = super.clone()

    @ConstantsHolder
    object TextLayerKeys {
        const val NAME = "TextLayerSettings"

        const val STATE_REVERTED = "TextLayerSettings.STATE_REVERTED"

        /**
         * Will notify if the configuration will change.
         */
        const val CONFIG = "TextLayerSettings.CONFIG"

        const val TEXT_SIZE = "TextLayerSettings.TEXT_SIZE"

        /**
         * Will notify when the edit mode will change.
         */
        const val EDIT_MODE = "TextLayerSettings.EDIT_MODE"

        const val BOUNDING_BOX = "TextLayerSettings.BOUNDING_BOX"

        const val SPRITE_POSITION = "TextLayerSettings.SpriteLayer.POSITION"

        const val SPRITE_COLOR_FILTER = "TextLayerSettings.SpriteLayer.COLOR_FILTER"

        const val SPRITE_FLIP_VERTICAL = "TextLayerSettings.SpriteLayer.FLIP_VERTICAL"

        const val SPRITE_FLIP_HORIZONTAL = "TextLayerSettings.SpriteLayer.FLIP_HORIZONTAL"

        const val SPRITE_PLACEMENT_INVALID = "TextLayerSettings.SpriteLayer.PLACEMENT_INVALID"

        const val SPRITE_START_TIME = "TextLayerSettings.SpriteLayer.START_TIME"

        const val SPRITE_END_TIME = "TextLayerSettings.SpriteLayer.END_TIME"
    }

    /**
     * Trigger [TextLayerKeys.CONFIG] again. Useful if something in this [stickerConfig] will change.
     */
    open fun notifyConfigChanged() {
        dispatchEvent(TextLayerKeys.CONFIG)
    }

    override fun updateTransform(newPositionX: Double, newPositionY: Double,
                              rotationDeg: Float, newHeightValue: Double): TextLayerSettings {
        hasInitialPosition = true
        normalizedXValue = newPositionX
        normalizedYValue = newPositionY
        rotationValue = rotationDeg

        // The check compares against the unclamped request, so TEXT_SIZE fires only when the
        // request differs from the stored size. Example: stored 0.05, request 2.0 stores 1.5, the
        // factor is 0.75 and a width of 0.4 becomes 0.3.
        if (stickerTextSizeValue != newHeightValue) {
            stickerTextSizeValue = newHeightValue.clampTo(minTextSize, maxTextSize)
            dispatchEvent(TextLayerKeys.TEXT_SIZE)
        }

        // A request of 0 still passes the check and is clamped up; it leaves the width
        // unscaled.
        val factor = if (newHeightValue != 0.0) stickerTextSizeValue / newHeightValue else 1.0

        // Scale the width by the ratio of the stored text size to the requested one
        stickerWidthValue = stickerWidthValue * factor

        // Events go out only after every field is written, so listeners read a complete transform.
        dispatchEvent(TextLayerKeys.SPRITE_POSITION)
        dispatchEvent(TextLayerKeys.SPRITE_PLACEMENT_INVALID)
        return this
    }

    /**
     * Works like updateTransform, but it replaces the width with boundingBoxWidth scaled by the
     * clamp factor and also dispatches BOUNDING_BOX. Example: request 0.005 clamps to 0.01, the
     * factor is 2, and a box of 0.4 is stored as 0.8.
     */
    open fun setTransformWithBoundingBox(newPositionX: Double, newPositionY: Double,
                                    rotationDeg: Float, newHeightValue: Double, boundingBoxWidth: Double): TextLayerSettings {
        hasInitialPosition = true
        normalizedXValue = newPositionX
        normalizedYValue = newPositionY
        rotationValue = rotationDeg

        if (stickerTextSizeValue != newHeightValue) {
            stickerTextSizeValue = newHeightValue.toRange(minTextSize, maxTextSize)
            dispatchEvent(TextLayerKeys.TEXT_SIZE)
        }

        // A zero request would divide by zero, so it uses a factor of 1 and the box width is
        // stored unscaled.
        val factor = if (newHeightValue != 0.0) stickerTextSizeValue / newHeightValue else 1.0
        val diff = boundingBoxWidth * factor

        stickerWidthValue = diff

        dispatchEvent(TextLayerKeys.SPRITE_POSITION)
        dispatchEvent(TextLayerKeys.BOUNDING_BOX)
        dispatchEvent(TextLayerKeys.SPRITE_PLACEMENT_INVALID)
        return this
    }

    /**
     * Stores the width as given, with no clamp or rescale, and dispatches no SPRITE_POSITION
     * event.
     */
    fun setBoundingBoxWidth(newWidth: Double) {
        stickerWidthValue = newWidth
        dispatchEvent(TextLayerKeys.BOUNDING_BOX)
        dispatchEvent(TextLayerKeys.SPRITE_PLACEMENT_INVALID)
    }

    companion object {
        /**
         * Static minimum text size, used by [clampedTextSize].
         * Defaults to 0.01
         */
        @JvmField
        var minTextSize: Double = 0.01


        /**
         * Static maximum text size, used by [clampedTextSize].
         * Defaults to 1.5
         */
        @JvmField
        var maxTextSize: Double = 1.5

        /**
         * Rebuilds instances through the Parcel constructor so the inherited settings are read
         * back from the parcel.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextLayerSettings> {
            override fun createFromParcel(source: Parcel): TextLayerSettings = TextLayerSettings(source)
            override fun newArray(size: Int): Array<TextLayerSettings?> = arrayOfNulls(size)
        }
    }
}
