package ly.img.android.serializer._3._0._0

/**
 * The bytes of an asset as base64, with their mime type.
 */
data class PESDKFileAssetData(var mimeType: String = "", var data: String = "")
