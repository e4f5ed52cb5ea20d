/*
 * Operation entry of the transform type.
 */
package ly.img.android.serializer._3._0._0

/**
 * The crop: its corners relative to the image, the crop aspect, and the whole rotation in radians.
 */
class PESDKFileTransformOperation : PESDKFileOperation() {
    override var type: String = OperationType.TRANSFORM_OPERATION.value
    var options: TransformOptions = TransformOptions()

    /**
     * The defaults cover the whole image, from start 0, 0 to end 1, 1, with rotation 0; dimensions
     * stays null until an aspect is set.
     */
    data class TransformOptions(
        var start: PESDKFileVector = PESDKFileVector(0.0, 0.0),
        var end: PESDKFileVector = PESDKFileVector(1.0, 1.0),
        var dimensions: PESDKFileDimensions? = null,
        var rotation: Double = 0.0
    ) : Options
}
