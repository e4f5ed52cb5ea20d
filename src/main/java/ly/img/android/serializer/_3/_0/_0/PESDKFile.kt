/*
 * Mutable root of a settings file. version, image and meta are lateinit, so reading one before it
 * is assigned throws. operations starts empty and assetLibrary starts null.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.IMGLYJsonSemVersion

/**
 * The root of a settings file: the format version, the image it was written for, the operations
 * in the order they apply, and the assets the operations name that are not in the asset library.
 */
class PESDKFile {
    lateinit var version: IMGLYJsonSemVersion
    lateinit var image: PESDKFileImage
    lateinit var meta: PESDKFileMeta
    var operations: Array<PESDKFileOperation> = arrayOf()
    var assetLibrary: PESDKFileAssetLibrary? = null
}
