/*
 * Focus options of the radial kind, whose options are set before reading.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileRadialFocus : PESDKFileFocusOptions() {
    override var type: String = FocusOptions.RADIAL.value
    lateinit var options: PESDKFileRadialFocusOptions
}
