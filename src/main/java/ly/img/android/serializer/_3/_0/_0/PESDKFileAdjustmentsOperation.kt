/*
 * Operation entry of the adjustments type; its options start with every adjustment at 0.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileAdjustmentsOperation : PESDKFileOperation() {
    override var type: String = OperationType.ADJUSTMENTS_OPERATION.value
    var options: PESDKFileAdjustmentsOptions = PESDKFileAdjustmentsOptions()
}
