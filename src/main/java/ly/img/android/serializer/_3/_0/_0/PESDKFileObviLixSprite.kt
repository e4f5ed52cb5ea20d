/*
 * Sprite entry tagged as a text design, holding its ObviLix options.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileObviLixSprite : PESDKFileSprite() {
    override var type: String = SpriteType.TEXT_DESIGN.value
    lateinit var options: PESDKFileObviLixSpriteOptions
}
