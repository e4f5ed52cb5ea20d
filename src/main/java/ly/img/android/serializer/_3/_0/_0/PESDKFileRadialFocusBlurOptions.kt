/*
 * Radial focus blur settings in which every field is nullable and starts as null, so any of them
 * may stay unset. Equality, hashing and text output all treat null as an ordinary value.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileRadialFocusBlurOptions {
    
 var start: PESDKFileVector? = null
    
 var end: PESDKFileVector? = null
    
 var gradientRadius: Double? = null
    
 var blurRadius: Double? = null
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PESDKFileRadialFocusBlurOptions

        if (start != other.start) return false
        if (end != other.end) return false
        if (gradientRadius != other.gradientRadius) return false
        if (blurRadius != other.blurRadius) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field adds 0 before the usual multiply-by-31 fold, so an instance with every
        // field null hashes to 0.
        var result = start?.hashCode() ?: 0
        result = 31 * result + (end?.hashCode() ?: 0)
        result = 31 * result + (gradientRadius?.hashCode() ?: 0)
        result = 31 * result + (blurRadius?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PESDKFileRadialFocusBlurOptions(start=$start, end=$end, gradientRadius=$gradientRadius, blurRadius=$blurRadius)"
    }
}
