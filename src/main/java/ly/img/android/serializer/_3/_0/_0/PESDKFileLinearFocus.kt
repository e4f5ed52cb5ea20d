/*
 * Focus options of the linear kind; its options must be set before reading.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileLinearFocus : PESDKFileFocusOptions() {
    override var type: String = FocusOptions.LINEAR.value
    lateinit var options: PESDKFileLinearFocusOptions
}
