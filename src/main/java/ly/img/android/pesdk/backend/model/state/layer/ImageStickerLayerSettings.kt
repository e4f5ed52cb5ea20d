package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.annotation.CheckResult
import app.layout.Easing
import app.overlay.StickerRenderer
import app.sdkcore.DrawableIds
import app.sdkcore.FeatureFlag
import app.sdkcore.ProductType
import annotations.ConstantsHolder
import layers.ImageLayer
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.MultiImageStickerAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalState.SupportState
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Settings of a single image sticker layer.
 */
open class ImageStickerLayerSettings @Keep @JvmOverloads constructor(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {

    @Keep
    constructor(stickerConfig: ImageStickerAsset) : this() {
        this.stickerConfigValue = stickerConfig
        // Variant count is taken from the asset here; a settings object built from a parcel keeps
        // the default of 1 until a layer is created.
        variantCount = stickerConfig.variantCount
    }

    /**
     * Size of the sticker.
     */
    var stickerSizeValue: Double by SettingsProperty(
        DEFAULT_STICKER_SIZE, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
        null, null, null, null, null
    )

    /**
     * The [ImageStickerAsset] that should be stamped into the scene.
     */
    open var stickerConfigValue: ImageStickerAsset? by SettingsProperty<ImageStickerAsset?>(
        null, ImageStickerAsset::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf(),
        null, null, null, null, null
    )

    var serializeAspect: Double by SettingsProperty(
        1.0, Double::class.javaObjectType, RevertStrategy.NONE, true, arrayOf(),
        null, null, null, null, null
    )

    var variantValue: Int by SettingsProperty(
        0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
        null, null, null, null, null
    )

    /**
     * Plain field, unlike the settings properties; refreshed from the asset in the constructor,
     * replaceStickerAsset and createLayer.
     */
    private var variantCount: Int = 1

    var removeBackground: Boolean by SettingsProperty(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(ImageStickerLayerEvents.REMOVE_BACKGROUND),
        null, null, null, null, null
    )

    var bgRemovalSupport: SupportState = SupportState.UNKNOWN
        private set

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Describes how the sticker will be colored/filled.
     */
    enum class ColorMode(val label: String) {
        /**
         * Will not apply any color on the sticker.
         */
        NONE("none"),

        /**
         * The sticker will be clipped to a solid color.
         */
        SOLID("solid"),

        /**
         * The sticker will be colorized.
         */
        COLORIZED("colorized")
    }

    private val stateLock = ReentrantLock()

    /**
     * Work runs on a separate thread, so this returns before the new asset is applied; stateLock
     * keeps two replacements from interleaving.
     */
    open fun replaceStickerAsset(rawValue: ImageStickerAsset) {
        val threadSource = "Set_Sticker_Source${System.identityHashCode(null)}"
        object : ThreadUtils.WorkerTask(threadSource) {
            @CheckResult
            override fun run() {
                stateLock.withLock {
                    // This can set variantIndex as a side effect, which is why the modulo below
                    // runs after it.
                    val stickerConfig = resolveParentAsset(rawValue)
                    val oldStickerConfigIsGif = this@ImageStickerLayerSettings.stickerConfigValue?.imageSource?.imageFormat == ImageFileFormat.GIF
                    val newStickerConfigIsGif = stickerConfig.imageSource.imageFormat == ImageFileFormat.GIF
                    // A switch between animated and static stickers needs a different layer
                    val requireLayerRecreation = oldStickerConfigIsGif != newStickerConfigIsGif && this@ImageStickerLayerSettings.stickerConfigValue != null

                    // When only one of the old and new assets is a GIF, the layer is detached,
                    // layerLock is held and the layer reset so a layer of the other kind is built.
                    if (requireLayerRecreation) {
                        notifyDetached()
                        layerLock.lock()
                        resetLayer()
                    }
                    // The new config is stored before layerLock is released, so the recreated
                    // layer sees the new asset.
                    this@ImageStickerLayerSettings.stickerConfigValue = stickerConfig
                    this@ImageStickerLayerSettings.variantCount = stickerConfig.variantCount
                    // Keeps the selection in range of the new asset, e.g. index 3 with 2 variants
                    // becomes 1.
                    variantIndex %= stickerConfig.variantCount
                    if (requireLayerRecreation) {
                        layerLock.unlock()
                        notifyAttached()
                    }
                    dispatchEvent(ImageStickerLayerEvents.CONFIG)
                }
            }
        }.invoke()
    }

    override fun getShowState(): Int? = 4

    override fun isMovable(): Boolean {
        return false
    }

    /**
     * Replaces a variant by its parent multi-variant asset and selects the matching variant.
     */
    private fun resolveParentAsset(value: ImageStickerAsset): ImageStickerAsset {
        val parentId = value.parentId
        if (parentId != null) {
            val parent = getStateHandler().getStateModel(AssetConfig::class)
                .getAsset(ImageStickerAsset::class.java, parentId)

            if (parent is MultiImageStickerAsset) {
                for (i in 0 until parent.variantCount) {
                    val variant = parent.getVariant(i)
                    if (variant.id == value.id) {
                        variantIndex = i
                        return parent
                    }
                }
            }
        }
        return value
    }

    /* Public methods */

    override fun getAspect(): Float = 1.0f

    /**
     * Example with stickerSizeValue 0.75: serializeAspect 2.0 gives 0.375, while 0.5 keeps 0.75.
     */
    val displaySize get() = if (serializeAspect < 1.0) stickerSizeValue else stickerSizeValue / serializeAspect
    /**
     * Example with stickerSizeValue 0.75: serializeAspect 0.5 gives 0.375, while 2.0 keeps 0.75.
     */
    val scaledSize get() = if (serializeAspect < 1.0) stickerSizeValue * serializeAspect else stickerSizeValue
    /**
     * A non-multi asset is returned as is; this throws if no asset has been set.
     */
    open val currentAsset: ImageStickerAsset
        get() = (stickerConfigValue as? MultiImageStickerAsset)?.getVariant(variantIndex)
            ?: this.stickerConfigValue!!

    val clampedSize: Double
        get() {
            // Example: a size of 3.0 is returned as maxSize 2.5, and 0.01 as minSize 0.05.
            return Easing.clamp(this.stickerSizeValue, minSize, maxSize)
        }

    override fun hasChanges() = true

    /**
     * Returns true if this is allowed to be edited.
     */
    final override fun allowsEditing(): Boolean {
        return isFeatureAllowed(FeatureFlag.STICKER)
    }

    override fun getLayerName(): String = "imgly_tool_sticker_options"

    override fun createLayer(): ImageLayer {
        // If the current asset belongs to a parent, the parent is applied asynchronously through
        // replaceStickerAsset; otherwise only variantCount is refreshed from the stored config.
        val asset = resolveParentAsset(currentAsset)
        if (asset != currentAsset) {
            replaceStickerAsset(asset)
        } else {
            variantCount = stickerConfigValue!!.variantCount
        }

        // The animated layer is looked up by name so this compiles without it; if the class is
        // absent the static StickerRenderer is used.
        if (getProduct() == ProductType.VESDK) {
            try {
                val animatedStickerGlLayerConstructor = Class.forName("ly.img.android.pesdk.backend.layer.AnimatedStickerGlLayer")
                    .getConstructor(StateHandler::class.java, ImageStickerLayerSettings::class.java)
                return animatedStickerGlLayerConstructor.newInstance(getStateHandler()!!, this) as ImageLayer
            } catch (e: ClassNotFoundException) {
                // fall back to the static sticker layer
            }
        }
        return StickerRenderer(getStateHandler()!!, this)
    }

    /**
     * Returns the first [ColorMode] that is not [ColorMode.NONE], depending on which one is defined.
     */
    fun getFillMode(): ColorMode {
        // A colour of 0 counts as unset; when both colours are set, SOLID wins.
        return when {
            getSolidColor() != 0 -> ColorMode.SOLID
            colorizeColor != 0 -> ColorMode.COLORIZED
            else -> ColorMode.NONE
        }
    }

    var variantIndex: Int
        get() = variantValue
        set(value) {
            // Negative values become 0; the upper bound is only enforced by the modulo in
            // replaceStickerAsset and cycleVariant.
            variantValue = value.coerceAtLeast(0)
        }

    fun hasVariants() = variantCount > 1

    fun cycleVariant() {
        // Wraps around, e.g. index 2 of 3 variants goes back to 0; with one variant it stays 0.
        variantIndex = (variantIndex + 1) % variantCount
        dispatchEvent(ImageStickerLayerEvents.CONFIG)
    }

    fun notifyConfigChanged() {
        dispatchEvent(ImageStickerLayerEvents.CONFIG)
    }

    fun toggleRemoveBackground() {
        removeBackground = !removeBackground
    }

    override fun updateTransform(
        stickerX: Double,
        stickerY: Double,
        stickerAngle: Float,
        stickerSize: Double
    ): ImageStickerLayerSettings {
        // All values are assigned before any event is dispatched, so listeners never see a
        // half-updated transform.
        normalizedXValue = stickerX
        normalizedYValue = stickerY
        this.stickerSizeValue = stickerSize
        rotationValue = stickerAngle
        hasInitialPosition = true

        dispatchEvent(ImageStickerLayerEvents.POSITION)
        // Every transform update also marks the placement invalid, after POSITION.
        dispatchEvent(ImageStickerLayerEvents.PLACEMENT_INVALID)
        return this
    }

    companion object {
        private const val DEFAULT_STICKER_SIZE = 0.75

        @JvmField
        var minSize: Double = 0.05
        @JvmField
        var maxSize: Double = 2.5

        private val placeholderAsset = ImageStickerAsset(
            "sticker_not_loaded",
            ImageSource.create(DrawableIds.drawable.imgly_icon_wait)
        )

        @JvmField
        val CREATOR: Parcelable.Creator<ImageStickerLayerSettings> = object : Parcelable.Creator<ImageStickerLayerSettings> {
            override fun createFromParcel(parcel: Parcel): ImageStickerLayerSettings {
                return ImageStickerLayerSettings(parcel)
            }

            override fun newArray(size: Int): Array<ImageStickerLayerSettings?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * @suppress
     */
    override fun mapEvent(event: String): String {
        // Prefixes events with TAG, so a bare name such as CONFIG maps into this class's
        // namespace.
        return "${ImageStickerLayerEvents.TAG}.$event"
    }

    fun updateBgRemovalSupport(value: SupportState) {
        // Stored before dispatching so listeners read the new value; UNKNOWN dispatches nothing.
        bgRemovalSupport = value
        when (value) {
            SupportState.YES -> dispatchEvent(ImageStickerLayerEvents.BG_REMOVAL_SUPPORTED)
            SupportState.NO -> dispatchEvent(ImageStickerLayerEvents.BG_REMOVAL_UNSUPPORTED)
            else -> {
            }
        }
    }

    /**
     * Event names dispatched by [ImageStickerLayerSettings].
     */
    @ConstantsHolder
    object ImageStickerLayerEvents {
        @Suppress("MemberVisibilityCanBePrivate")
        const val TAG = "ImageStickerLayerSettings"

        /**
         * Will be dispatched when the state is reverted.
         */
        const val STATE_REVERTED = "$TAG.STATE_REVERTED"

        /**
         * Will be invoked when the configuration of the sticker changes
         */
        const val CONFIG = "$TAG.CONFIG"

        /**
         * Will be invoked when the sticker enters the edit mode.
         */
        const val EDIT_MODE = "$TAG.EDIT_MODE"

        /**
         * Will be invoked when the sticker is moved, rotated or scaled.
         */
        const val POSITION = "$TAG.SpriteLayer.POSITION"

        /**
         * Will be invoked when the sticker solid color is changed.
         */
        const val SOLID_COLOR = "$TAG.SpriteLayer.SOLID_COLOR"

        /**
         * Will be invoked when the colorize color is changed.
         */
        const val COLORIZE_COLOR = "$TAG.SpriteLayer.COLORIZE_COLOR"

        /**
         * Will be invoked when the color filter is changed.
         */
        const val COLOR_FILTER = "$TAG.SpriteLayer.COLOR_FILTER"

        /**
         * Will be invoked when the vertical flip is changed.
         */
        const val FLIP_VERTICAL = "$TAG.SpriteLayer.FLIP_VERTICAL"

        /**
         * Will be invoked when the horizontal flip is changed.
         */
        const val FLIP_HORIZONTAL = "$TAG.SpriteLayer.FLIP_HORIZONTAL"

        /**
         * Will be invoked when the placement of the sticker becomes invalid.
         */
        const val PLACEMENT_INVALID = "$TAG.SpriteLayer.PLACEMENT_INVALID"

        /**
         * Will be invoked when background removal is supported for the sticker.
         */
        const val BG_REMOVAL_SUPPORTED = "$TAG.BG_REMOVAL_SUPPORTED"

        /**
         * Will be invoked when background removal is not supported for the sticker.
         */
        const val BG_REMOVAL_UNSUPPORTED = "$TAG.BG_REMOVAL_UNSUPPORTED"

        /**
         * Will be invoked when the background removal setting is toggled.
         */
        const val REMOVE_BACKGROUND = "$TAG.REMOVE_BACKGROUND"

        /**
         * Will be invoked when the start time changes.
         */
        const val START_TIME = "$TAG.SpriteLayer.START_TIME"

        /**
         * Will be invoked when the end time changes.
         */
        const val END_TIME = "$TAG.SpriteLayer.END_TIME"

        /**
         * Old name of [COLORIZE_COLOR].
         */
        @Deprecated("Use COLORIZE_COLOR instead.", replaceWith = ReplaceWith("COLORIZE_COLOR"))
        const val COLORIZE_COLOR_EVENT = "$TAG.SpriteLayer.COLORIZE_COLOR"

        /**
         * Old name of [SOLID_COLOR].
         */
        @Deprecated("Use SOLID_COLOR instead.", replaceWith = ReplaceWith("SOLID_COLOR"))
        const val SOLID_COLOR_EVENT = "$TAG.SpriteLayer.SOLID_COLOR"
    }
}
