/*
 * Sprite entry of the brush type; options must be set before reading.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileBrushSprite : PESDKFileSprite() {
    override var type: String = SpriteType.BRUSH.value
    lateinit var options: PESDKFileBrushOptions
}
