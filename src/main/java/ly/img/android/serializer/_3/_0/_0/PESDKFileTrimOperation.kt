/*
 * Operation entry of the trim type; both bounds start as null until a trim range is set.
 */
package ly.img.android.serializer._3._0._0

/**
 * The trimmed range of a video, in nanoseconds; a missing end is the end of the video.
 */
class PESDKFileTrimOperation : PESDKFileOperation() {
    override var type: String = OperationType.TRIM_OPERATION.value
    var options: TrimOptions = TrimOptions()

    data class TrimOptions(var startTime: Double? = null, var endTime: Double? = null) : Options
}
