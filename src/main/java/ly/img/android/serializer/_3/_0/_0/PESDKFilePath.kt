/*
 * Holds a brush and the ordered points of one drawn path, compared by value; both fields are
 * lateinit, so equals, hashCode and toString throw if either is unset.
 */
package ly.img.android.serializer._3._0._0

class PESDKFilePath {
    
 lateinit var brush: PESDKFileBrushFace
    
 lateinit var points: Array<PESDKFileVector>
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PESDKFilePath

        if (brush != other.brush) return false
        // Arrays use reference equality with !=, so contentEquals compares the points element by
        // element.
        if (!points.contentEquals(other.points)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = brush.hashCode()
        result = 31 * result + points.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "PESDKFilePath(brush=$brush, points=${points.contentToString()})"
    }
}
