package sticker2

/**
 * Public start position, the same value as StickerPagingLimits.START_POSITION.
 */
object StickerPagingDefaults {
    /** Position we start our loading from */
    const val START_POSITION = 0
}
