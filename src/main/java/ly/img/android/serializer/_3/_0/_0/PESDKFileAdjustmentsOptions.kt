package ly.img.android.serializer._3._0._0

/**
 * The color adjustments, each 0 when unchanged.
 */
data class PESDKFileAdjustmentsOptions(
    var gamma: Float = 0f,
    var whites: Float = 0f,
    var blacks: Float = 0f,
    var clarity: Float = 0f,
    var shadows: Float = 0f,
    var contrast: Float = 0f,
    var exposure: Float = 0f,
    var highlights: Float = 0f,
    var saturation: Float = 0f,
    var brightness: Float = 0f,
    var temperature: Float = 0f,
    var sharpness: Float = 0f
) : PESDKFileOperation.Options
