/*
 * Holds a sprite list for operation options in a private backing list. The sprites property copies
 * the list out as an array or replaces it wholesale, and addSprite appends one sprite at a time.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

class PESDKFileSpriteOptions : PESDKFileOperation.Options {
    private val spriteListDummy = ArrayList<PESDKFileSprite>()

    /**
     * Each read builds a new array, so editing the returned array leaves the list unchanged.
     */
    @Required
    var sprites: Array<out PESDKFileSprite>
        get() = spriteListDummy.toTypedArray()
        set(value) {
            spriteListDummy.clear()
            for (sprite in value) {
                spriteListDummy.add(sprite)
            }
        }

    /**
     * Null sprites are skipped, and returning this allows chained calls.
     */
    fun addSprite(sprite: PESDKFileSprite?): PESDKFileSpriteOptions {
        if (sprite != null) {
            spriteListDummy.add(sprite)
        }
        return this
    }

    /**
     * Equal only when both lists hold equal sprites in the same order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return sprites contentEquals (other as PESDKFileSpriteOptions).sprites
    }

    override fun hashCode(): Int {
        return spriteListDummy.hashCode()
    }

    override fun toString(): String {
        return "PESDKFileSpriteOptions(sprites=${sprites.contentToString()})"
    }
}
