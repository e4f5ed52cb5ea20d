/*
 * Operation entry of the auto enhancement type, with no options.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileAutoEnhancementOperation : PESDKFileOperation() {
    override var type: String = OperationType.AUTO_ENHANCEMENT_OPERATION.value
}
