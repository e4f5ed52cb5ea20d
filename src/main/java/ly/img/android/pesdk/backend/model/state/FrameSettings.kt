/*
 * Holds the frame layer state: the chosen frame asset, a group id, a scale and an opacity.
 * setFrameConfig is the public way to choose a frame. It also copies the asset's height into
 * frameScale and its isFree value into groupId before dispatching FRAME_CONFIG. When the transform
 * aspect changes, updateFrameForAspect swaps in an asset that matches the new ratio, preferring
 * one whose isFree value equals groupId. Binding to a state handler resets the layer, and reset
 * restores opacity, scale and the none frame only while the FRAME feature is allowed.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import annotations.ConstantsHolder
import events.SourceAnnotation
import app.sdkcore.FeatureFlag
import androidx.annotation.AnyThread
import ly.img.android.pesdk.backend.model.config.FrameAsset
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import app.overlay.FrameTool

/**
 * The Settings backing the [FrameTool]
 */
open class FrameSettings : AbsLayerSettings {

    val frameConfig: FrameAsset get() = frameConfigValue

    /**
     * Private so the asset changes only through setFrameConfig, updateFrameForAspect and reset;
     * frameConfig exposes it read-only.
     */
    private var frameConfigValue by SettingsProperty(FrameAsset.NONE_FRAME)

    var groupId by SettingsProperty(-1)

    var frameScale by SettingsProperty(0f,
            stateChangeKeys = arrayOf("FrameSettings.FRAME_SCALE")
    )

    var frameOpacity by SettingsProperty(1f,
            stateChangeKeys = arrayOf("FrameSettings.FRAME_OPACITY")

    )

    override fun getLayerName(): String = "imgly_tool_frame"

    constructor(): super()
    constructor(parcel: Parcel): super(parcel)

    final override fun allowsEditing() = isFeatureAllowed(FeatureFlag.FRAME)

    fun setFrameConfig(value: FrameAsset) {
        frameConfigValue = value
        frameScale = value.height
        groupId = value.isFree
        dispatchEvent(Keys.FRAME_CONFIG)
    }

    override fun onBind(stateHandler: StateHandler) {
        super.onBind(stateHandler)
        // Runs after the base binding, so the layer is reset with the state handler already in
        // place.
        resetLayer()
    }

    @AnyThread
    @SourceAnnotation("TransformSettings.ASPECT")
    fun updateFrameForAspect(mutableTransformSettings: TransformSettings, assetConfig: AssetConfig) {
        val currentFrameAsset = frameConfigValue
        // There is nothing to adapt when no frame is set or when the current frame already fits
        // the ratio.
        if (currentFrameAsset.isNone) {
            return
        }
        val requiredRatio = mutableTransformSettings.aspectConfig

        if (currentFrameAsset.matchesRatio(mutableTransformSettings.aspectConfig)) {
            return
        }

        val freeStatus = groupId

        // try to keep the freeStatus value
        val frameAssets = assetConfig.getAssetMap(
                FrameAsset::class.java
        )
        // The first asset whose isFree equals groupId and which matches the ratio wins. If none
        // does, the map's first asset is used, and first() throws NoSuchElementException on an
        // empty map. Unlike setFrameConfig, this path leaves frameScale and groupId unchanged.
        val newFrameAsset = frameAssets.firstOrNull { e ->
            val frameAsset = e as FrameAsset
            frameAsset.isFree == freeStatus && frameAsset.matchesRatio(requiredRatio)
        } ?: frameAssets.first()

        frameConfigValue = newFrameAsset
        dispatchEvent(Keys.FRAME_CONFIG)
    }

    override fun reset() {
        super.reset()
        // check for the FeatureFlag
        if (allowsEditing()) {
            // groupId is not reset here, so it keeps the value from the last setFrameConfig.
            frameOpacity = 1f
            frameScale = 0f
            frameConfigValue = FrameAsset.NONE_FRAME
        }
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FrameSettings
        return frameConfigValue == other.frameConfigValue && groupId == other.groupId && frameScale == other.frameScale && frameOpacity == other.frameOpacity
    }

    override fun hashCode(): Int {
        // Only groupId is hashed. This stays consistent with equals, because objects that are
        // equal always share groupId.
        return groupId
    }

    /**
     * Every instance reports the shared, mutable companion value defaultScale, which is 1.1 unless
     * changed.
     */
    override fun getAspect(): Float = defaultScale

    override fun getShowState(): Int = 0

    override fun isMovable(): Boolean = true

    override fun createLayer() = FrameTool(stateHandler, this)

    @ConstantsHolder
    object Keys {
        const val STATE_REVERTED = "FrameSettings.STATE_REVERTED"

        const val FRAME_CONFIG = "FrameSettings.FRAME_CONFIG"
        const val FRAME_SCALE = "FrameSettings.FRAME_SCALE"
        const val FRAME_OPACITY = "FrameSettings.FRAME_OPACITY"
        const val NAME = "FrameSettings"
    }

    companion object {
        @JvmField
        var defaultScale = 1.1f

        @JvmField
        val CREATOR: Parcelable.Creator<FrameSettings> = object : Parcelable.Creator<FrameSettings> {
            override fun createFromParcel(source: Parcel): FrameSettings = FrameSettings(source)

            override fun newArray(size: Int): Array<FrameSettings?> = arrayOfNulls(size)
        }

    }
}
