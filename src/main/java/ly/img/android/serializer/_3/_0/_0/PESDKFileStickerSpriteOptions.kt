/*
 * identifier, dimensions and position are lateinit, so reading any of them before it is assigned
 * throws. Every other field has a default, such as alpha 1 and both flips off.
 */
package ly.img.android.serializer._3._0._0

/**
 * An image sticker: its asset id, size and position relative to the crop, rotation in radians,
 * tint (tintMode is "none", "solid" or "colorized"), opacity and color adjustments, and the time
 * range in nanoseconds it shows in a video.
 */
class PESDKFileStickerSpriteOptions {
    lateinit var identifier: String
    lateinit var dimensions: PESDKFileDimensions
    lateinit var position: PESDKFileVector
    var rotation: Double = 0.0
    var flipHorizontally: Boolean = false
    var flipVertically: Boolean = false
    /**
     * tintColor is null when no tint color is set, and tintMode stays "none" by default.
     */
    var tintColor: PESDKFileSuperColor? = null
    var tintMode: String = "none"
    var backgroundRemoval: Boolean = false
    var metadata: Map<String, String>? = null
    var alpha: Float = 1f
    var adjustments: PESDKFileAdjustments? = null
    /**
     * Both times are null until a time range is given.
     */
    var startTime: Double? = null
    var endTime: Double? = null
}
