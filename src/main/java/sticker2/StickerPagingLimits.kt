package sticker2

/**
 * The trending source uses this as both first key and first offset.
 */
internal object StickerPagingLimits {
    /** Position we start our loading from */
    const val START_POSITION = 0
}
