/*
 * Focus options of the mirrored kind, with options to set before reading.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileMirroredFocus : PESDKFileFocusOptions() {
    override var type: String = FocusOptions.MIRRORED.value
    lateinit var options: PESDKFileMirroredFocusOptions
}
