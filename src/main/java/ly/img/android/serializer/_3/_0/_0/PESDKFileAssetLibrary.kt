/*
 * Holds the file's assets and stays null until they are set.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileAssetLibrary {
    var assets: PESDKFileAssets? = null
}
