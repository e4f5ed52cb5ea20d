/*
 * Width and height as doubles; the Int constructor widens whole numbers.
 */
package ly.img.android.serializer._3._0._0

data class PESDKFileDimensions(var width: Double = 0.0, var height: Double = 0.0) {
    constructor(width: Int, height: Int) : this(width.toDouble(), height.toDouble())
}
