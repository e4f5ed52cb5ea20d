/*
 * Operation entry of the focus type; its options must be set first.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileFocusOperation : PESDKFileOperation() {
    override var type: String = OperationType.FOCUS_OPERATION.value
    lateinit var options: PESDKFileFocusOptions
}
