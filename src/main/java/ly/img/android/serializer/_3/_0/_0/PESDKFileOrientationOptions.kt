/*
 * Rotation starts at 0 and the flip at false; defaultInstance, exposed to Java as a static field,
 * holds that unchanged state.
 */
package ly.img.android.serializer._3._0._0

/**
 * The quarter turns of the image in degrees and its horizontal flip.
 */
data class PESDKFileOrientationOptions(
    var rotation: Int = 0,
    var flipHorizontally: Boolean = false
) : PESDKFileOperation.Options {
    companion object {
        @JvmField
        val defaultInstance = PESDKFileOrientationOptions()
    }
}
