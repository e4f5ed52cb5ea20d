/*
 * The paths of a brush sprite, empty until filled in.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileBrushOptions {
    var paths: Array<PESDKFilePath> = arrayOf()
}
