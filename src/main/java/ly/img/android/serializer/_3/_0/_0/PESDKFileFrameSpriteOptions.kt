/*
 * A frame by asset identifier, with size 0 and alpha 1 by default.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileFrameSpriteOptions {
    lateinit var identifier: String
    var size: Float = 0f
    var alpha: Float = 1f
}
