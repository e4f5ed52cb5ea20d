/*
 * Focus options of the gaussian kind, whose options need setting first.
 */
package ly.img.android.serializer._3._0._0

class PESDKFileGaussianFocus : PESDKFileFocusOptions() {
    override var type: String = FocusOptions.GAUSSIAN.value
    lateinit var options: PESDKFileGaussianFocusOptions
}
