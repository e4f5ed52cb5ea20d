/*
 * Sprite entry of the overlay type; options must be set before reading.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileOverlaySprite : PESDKFileSprite() {
    override var type: String = SpriteType.OVERLAY.value
    lateinit var options: PESDKFileOverlaySpriteOptions
}
