/*
 * Both arrays start empty rather than null, so readers can iterate them without null checks.
 */
package ly.img.android.serializer._3._0._0

/**
 * The temporary assets of the file: stickers stored with their image, and assets that a resolver
 * builds again from its data.
 */
class PESDKFileAssets {
    var stickers: Array<PESDKFileStickerAsset> = arrayOf()
    var resolvables: Array<PESDKResolvableAsset> = arrayOf()
}
