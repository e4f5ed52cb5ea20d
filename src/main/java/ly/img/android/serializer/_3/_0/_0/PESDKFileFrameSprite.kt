/*
 * Sprite entry of the frame type; options are assigned before reading.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileFrameSprite : PESDKFileSprite() {
    override var type: String = SpriteType.FRAME.value
    lateinit var options: PESDKFileFrameSpriteOptions
}
