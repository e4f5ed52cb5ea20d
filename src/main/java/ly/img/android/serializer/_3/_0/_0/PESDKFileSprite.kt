/*
 * Decodes a sprite from a key-value map. The lowercased "type" entry selects a SpriteType, and
 * that type's subclass tells FileMapper which reader builds the concrete sprite object from the
 * same map.
 */
package ly.img.android.serializer._3._0._0

import java.util.Locale
import kotlin.reflect.KClass
import ly.img.android.serializer._3.type.FileMapper
import ly.img.android.serializer._3.type.Required

open class PESDKFileSprite {
    @Required
    open var type: String = ""

    /**
     * Each constant pairs the type string matched against file data with the subclass used to read
     * it, and toString returns that string.
     */
    enum class SpriteType constructor(
        val value: String,
        val clazz: KClass<out PESDKFileSprite>
    ) {
        STICKER("sticker", PESDKFileStickerSprite::class),
        TEXT("text", PESDKFileTextSprite::class),
        TEXT_DESIGN("obvilix", PESDKFileObviLixSprite::class),
        BRUSH("brush", PESDKFileBrushSprite::class),
        OVERLAY("overlay", PESDKFileOverlaySprite::class),
        FRAME("frame", PESDKFileFrameSprite::class);

        override fun toString(): String = value
    }

    companion object {
        @JvmStatic
        fun fromValue(value: Map<String, Any?>): PESDKFileSprite? {
            // Lowercasing with Locale.ROOT lets "Sticker" match "sticker" whatever the device
            // locale; a missing type yields null and therefore no match.
            val catType = (value["type"] as String?)?.lowercase(Locale.ROOT)
            val sprites = SpriteType.values().find { it.value == catType }

            // An unrecognised type returns null rather than throwing.
            return sprites?.let {
                FileMapper.getReader(it.clazz.java).readObjectMap(value) as PESDKFileSprite?
            }
        }
    }
}
