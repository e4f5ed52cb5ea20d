/*
 * An asset named by identifier and resolver id, rebuilt from its key-value data.
 */
package ly.img.android.serializer._3._0._0

class PESDKResolvableAsset {
    lateinit var identifier: String
    lateinit var resolverId: String
    var data: Array<PESDKResolvableAssetData> = arrayOf()
}
