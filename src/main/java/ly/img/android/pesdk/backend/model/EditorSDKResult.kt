package ly.img.android.pesdk.backend.model

import android.content.Intent
import android.net.Uri
import extensions.Operator
import kotlin.reflect.KProperty
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import app.sdkcore.SdkContext
import app.sdkcore.ProductType

/**
 * This class is used to carry the result of the editor in its Intent.
 * It is also used to read the result out of the activityResult's data.
 * The Builder class is used to build a result.
 */
class EditorSDKResult(intent: Intent) {
    /**
     * Returns the result as a raw [Intent]
     */
    var intent: Intent = intent

    /**
     * This is the current status of the export
     */
    enum class Status {
        /**
         * The editor was canceled.
         */
        CANCELED,

        /**
         * The editor was canceled by the system.
         */
        CANCELED_BY_SYSTEM,

        /**
         * The editor is done without an export.
         */
        DONE_WITHOUT_EXPORT,

        /**
         * Signals that exporting the result just has started.
         */
        EXPORT_STARTED,

        /**
         * The export is done and the result can be found at [resultUri].
         */
        EXPORT_DONE;
    }

    /** Builder for [EditorSDKResult] and configuration of the [EditorSDKResult] based of [intent]. */
    class Builder @JvmOverloads constructor(
        /**
         * This is the status to set at the Result
         */
        val status: Status,
        var intent: Intent = Intent()
    ) {
        /**
         * The result object represented by this builder.
         */
        val result: EditorSDKResult =
            EditorSDKResult(intent.apply { putExtra(EXTRA_IS_IMGLY_RESULT, true) })

        /**
         * Sets the initial status on the result.
         */
        init {
            // Written through the delegate into the intent, which already carries the marker
            // extra, so the constructor check passed.
            result.status = status
        }

        /**
         * Sets the Status
         */
        fun setStatus(status: Status) {
            result.status = status
        }

        /**
         * Sets the product for the export
         */
        fun setProduct(product: ProductType) {
            result.product = product
        }

        /** Sets [EditorSDKResult.resultUri] to [uri]. This is the URI where to find the result. */
        fun setResultUri(uri: Uri?) {
            // A null uri is ignored and leaves any earlier value in place instead of clearing it.
            if (uri != null) {
                result.resultUri = uri
            }
        }

        /**
         * Sets the settings list of the result.
         */
        fun setSettingsList(settingsList: SettingsList) {
            result.settingsList = settingsList
        }

        /**
         * An optional method to save the source uri in this result object.
         */
        fun setSourceUri(uri: Uri?) {
            if (uri != null) {
                result.sourceUri = uri
            }
        }
    }

    /**
     * Mainly an internal method. You should use [EditorSDKResult.Builder] if you need to create a result.
     */
    init {
        // Only intents carrying the marker extra are accepted; the Builder always adds it before
        // constructing, so results it builds never throw here.
        if (!this.intent.getBooleanExtra(EXTRA_IS_IMGLY_RESULT, false)) {
            throw NotAnImglyResultException()
        }
    }

    /**
     * Represents available keys in a result object.
     */
    enum class ExtraKey(key: String? = null) {
        /**
         * The Status of the export as [Status] constant.
         */
        RESULT_STATUS,

        /**
         * A [SettingsList] to save the work done.
         */
        SETTINGS_LIST,

        /**
         * The [Uri] to the source file.
         */
        SOURCE_URI,

        /**
         * The [Uri] to the exported file.
         */
        RESULT_URI,

        /**
         * The [ProductType] of the editor.
         */
        PRODUCT;

        /**
         * Defaults to the constant's name, so RESULT_URI is stored under "RESULT_URI". LegacyKeys
         * use the same names, so old and new readers see the same extras.
         */
        var key: String = key ?: name

        /**
         * Reified T takes the type from the delegated property, e.g. Uri? for resultUri, so each
         * property is read and written with its own type.
         */
        inline operator fun <reified T> getValue(thisRef: EditorSDKResult, property: KProperty<*>): T {
            return Operator.getExtra(thisRef.intent, this.key, T::class) as T
        }

        inline operator fun <reified T> setValue(
            thisRef: EditorSDKResult,
            property: KProperty<*>,
            value: T
        ) {
            Operator.putExtra(thisRef.intent, this.key, T::class, value)
        }
    }

    @Deprecated("Wrap your intent with EditorSDKResult(intent) instead.")
    object LegacyKeys {
        /**
         * Key of the [SettingsList] extra.
         */
        @JvmField
        val LEGACY_SETTINGS_LIST = ExtraKey.SETTINGS_LIST.name


        /**
         * Key of the source [Uri] extra.
         */
        @JvmField
        val LEGACY_SOURCE_URI = ExtraKey.SOURCE_URI.name

        /**
         * Key of the result [Uri] extra.
         */
        @JvmField
        val LEGACY_RESULT_URI = ExtraKey.RESULT_URI.name
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class SourceRetained

    /**
     * The used Product
     */
    var product: ProductType by ExtraKey.PRODUCT

    /**
     * The [Uri] to the used source file
     */
    var sourceUri: Uri? by ExtraKey.SOURCE_URI

    /**
     * The [Uri] of the exported result file
     */
    var resultUri: Uri? by ExtraKey.RESULT_URI

    /**
     * The status of the export
     */
    var status: Status by ExtraKey.RESULT_STATUS

    /**
     * The [SettingsList] of the edited file, stored in the intent
     */
    private var settingsList: SettingsList by ExtraKey.SETTINGS_LIST

    /**
     * Temporarily stores the settingList
     */
    private val settingsListLazy =
        lazy { settingsList }

    /**
     * Returns the SettingsList of the Edited file
     * You can use this list to save your progress.
     */
    val settingsListValue: SettingsList
        get() = settingsListLazy.value

    /**
     * Contains true if result uri and source uri differ
     */
    private val resultDifferenceLazy = lazy { resultUri != sourceUri }

    /**
     * Returns true if there is a difference between result uri and source uri
     */
    val hasDifferentResult: Boolean
        get() = resultDifferenceLazy.value

    /**
     * Scans the media files and adds them to the MediaScanner.
     * Bit 2 of the inverted [mask] selects the sourceUri, bit 1 the resultUri.
     *
     * @see SourceRetained
     */
    @Deprecated("Is not needed anymore")
    fun scanResultUris(@SourceRetained mask: Int) {
        // With mask 0 every bit of the inverse is set and both uris are scanned; with mask 2 bit 2
        // of the inverse is clear and only resultUri is scanned.
        val inverted = mask.inv()
        if (inverted and 2 != 0) {
            scanMediaFile(sourceUri)
        }
        if (inverted and 1 != 0) {
            scanMediaFile(resultUri)
        }
    }

    /**
     * Adds a media file to the media scanner.
     *
     * @param dataUri to be added to the scanner
     */
    @Deprecated("No need for with Scoped Storage")
    @Suppress("DEPRECATION")
    fun scanMediaFile(dataUri: Uri?) {
        // A null uri sends no broadcast.
        if (dataUri != null) {
            val scanFileIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dataUri)
            SdkContext.getContext().sendBroadcast(scanFileIntent)
        }
    }

    /**
     * Thrown if an intent does not carry an EditorSDKResult.
     */
    class NotAnImglyResultException : RuntimeException("This intent is not an EditorSDKResult.")

    /**
     * Returns true if this Result has a different result and source image
     */
    @Deprecated(
        "Use resultIsDifferentThanSource instead",
        ReplaceWith("resultIsDifferentThanSource")
    )
    /**
     * The value is computed on first read and cached; setting resultUri or sourceUri afterwards
     * does not change it.
     */
    val isResultDifferent: Boolean
        get() = hasDifferentResult

    companion object {
        @Deprecated("Is not needed anymore")
        const val STATUS_CANCELED_BY_SYSTEM = -2

        @Deprecated("Is not needed anymore")
        const val STATUS_CANCELED_BY_SYSTEM_ALT = -3

        /**
         * The marker extra checked in init; an intent without it is rejected.
         */
        const val EXTRA_IS_IMGLY_RESULT = "IS_IMGLY_RESULT"
    }
}
