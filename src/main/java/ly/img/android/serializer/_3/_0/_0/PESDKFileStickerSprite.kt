/*
 * Sprite entry of the sticker type; its options must be set first.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileStickerSprite : PESDKFileSprite() {
    override var type: String = SpriteType.STICKER.value
    lateinit var options: PESDKFileStickerSpriteOptions
}
