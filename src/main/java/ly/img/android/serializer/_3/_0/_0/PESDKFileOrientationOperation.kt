/*
 * Operation entry of the orientation type, starting unrotated and unflipped with default options.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileOrientationOperation : PESDKFileOperation() {
    override var type: String = OperationType.ORIENTATION_OPERATION.value
    var options: PESDKFileOrientationOptions = PESDKFileOrientationOptions()
}
