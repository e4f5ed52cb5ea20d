/*
 * Operation entry of the background removal type, carrying no options.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileBackgroundRemovalOperation : PESDKFileOperation() {
    override var type: String = OperationType.BACKGROUND_REMOVAL_OPERATION.value
}
