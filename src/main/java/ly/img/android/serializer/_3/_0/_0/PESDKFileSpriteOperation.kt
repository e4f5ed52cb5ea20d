/*
 * Operation entry of the sprite type, created with fresh default sprite options.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileSpriteOperation : PESDKFileOperation() {
    override var type: String = OperationType.SPRITE_OPERATION.value
    var options: PESDKFileSpriteOptions = PESDKFileSpriteOptions()
}
