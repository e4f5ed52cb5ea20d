/*
 * Operation entry of the filter type; its default options pick the none filter at intensity 1.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileFilterOperation : PESDKFileOperation() {
    override var type: String = OperationType.FILTER_OPERATION.value
    var options: FilterOptions = FilterOptions()

    data class FilterOptions(
        var identifier: String = "imgly_filter_none",
        var intensity: Float = 1f
    ) : Options
}
