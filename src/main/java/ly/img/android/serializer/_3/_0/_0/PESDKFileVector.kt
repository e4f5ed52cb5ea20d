/*
 * Data class for relative points; x and y default to 0.
 */
package ly.img.android.serializer._3._0._0

/**
 * A point relative to the crop: 0, 0 is its top left and 1, 1 its bottom right corner.
 */
data class PESDKFileVector(var x: Double = 0.0, var y: Double = 0.0) {
    /**
     * The secondary constructors widen Float to Double; the FloatArray one throws
     * ArrayIndexOutOfBoundsException if given fewer than two values.
     */
    constructor(x: Float, y: Float) : this(x.toDouble(), y.toDouble())

    /**
     * Takes the first two values, x and y.
     */
    constructor(point: FloatArray) : this(point[0], point[1])
}
