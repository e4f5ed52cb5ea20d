package ly.img.android.serializer._3._0._0

/**
 * The brush of one stroke: its diameter relative to the crop, color and hardness.
 */
data class PESDKFileBrushFace(
    var size: Double = 0.0,
    var color: PESDKFileSuperColor = PESDKFileSuperColor(),
    var hardness: Double = 0.0
)
