/*
 * One key-value pair of a resolvable asset's data; both must be set.
 */
package ly.img.android.serializer._3._0._0

class PESDKResolvableAssetData {
    lateinit var key: String
    lateinit var value: String
}
