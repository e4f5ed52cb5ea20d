/*
 * Sprite entry of the text type; options must be set before reading.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileTextSprite : PESDKFileSprite() {
    override var type: String = SpriteType.TEXT.value
    lateinit var options: PESDKFileTextSpriteOptions
}
