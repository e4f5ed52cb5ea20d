/*
 * Describes a sticker asset by identifier, an optional name and optional raster and svg data, with
 * value equality over all four fields.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileStickerAsset {
    /**
     * Reading identifier before it is set throws UninitializedPropertyAccessException, and equals,
     * hashCode and toString all read it.
     */
    lateinit var identifier: String
    var name: String? = null
    var raster: PESDKFileAssetData? = null
    var svg: PESDKFileAssetData? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as PESDKFileStickerAsset
        if (identifier != other.identifier) return false
        if (name != other.name) return false
        if (svg != other.svg) return false
        if (raster != other.raster) return false
        return true
    }

    /**
     * Combines fields with multiplier 31, and null fields add 0, so two nulls compare and hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = identifier.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (svg?.hashCode() ?: 0)
        result = 31 * result + (raster?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PESDKFileStickerAsset(identifier='$identifier', name=$name, svg=$svg, raster=$raster)"
    }
}
