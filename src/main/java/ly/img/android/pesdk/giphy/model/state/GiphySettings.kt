/*
 * Holds the Giphy settings: API key, content rating, language, grid cell ratio, grid column count
 * and a search query. All but the query are stored through SettingsProperty delegates inherited
 * from ImglySettings. The two grid properties are public wrappers that check each value before
 * writing it to a delegated backing property. The Parcel constructor and CREATOR rebuild an
 * instance from a Parcel.
 */
package ly.img.android.pesdk.giphy.model.state

import android.os.Parcel
import android.os.Parcelable
import java.util.Locale
import kotlin.math.max
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Manages the settings needed for Giphy communication.
 *
 */

class GiphySettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    /**
     * Makes the superclass copy public; the result is typed Any, so callers must cast it to
     * GiphySettings.
     */
    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GiphySettings> = object : Parcelable.Creator<GiphySettings> {
            override fun createFromParcel(source: Parcel): GiphySettings {
                return GiphySettings(source)
            }

            override fun newArray(size: Int): Array<GiphySettings?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The first argument is the default value (null here) and the second is the stored value
     * class.
     */
    private val apiKeyDelegate = SettingsProperty(
        null as String?,
        String::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    var apiKey: String? by apiKeyDelegate

   /**
    * Defaults to "g" until it is set.
    */
   private val ratingDelegate = SettingsProperty(
       "g" as String?,
       String::class.java,
       RevertStrategy.PRIMITIVE,
       true,
       arrayOf<String>(),
       null,
       null,
       null,
       null,
       null
    )

    var rating: String? by ratingDelegate

    /**
     * The default is the device locale's language, read when each instance is constructed.
     */
    private val languageDelegate = SettingsProperty(
        Locale.getDefault().language as String?,
        String::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    var language: String? by languageDelegate

    private val gridCellRatioDelegate = SettingsProperty(
        1f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Writes are clamped, so setting 1.5 stores 1.0 and setting -0.2 stores 0.0.
     */
    var gridCellRatio: Float
        get() = internalGridCellRatio
        set(value) {
            // Clamped to the range 0..1
            this.internalGridCellRatio = value.coerceIn(
                0f,
                1f
            )
        }

    /**
     * Public and written straight to the delegate, so it skips the 0..1 clamp applied by
     * gridCellRatio.
     */
    var internalGridCellRatio: Float by gridCellRatioDelegate

    private val gridColumnCountDelegate = SettingsProperty(
        5,
        Int::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    var gridColumnCount: Int
        get() = internalGridColumnCount
        set(value) {
            // This keeps at least one column: 0 or -3 become 1, while 7 is stored as 7.
            this.internalGridColumnCount = max(1, value)
        }

    var internalGridColumnCount: Int by gridColumnCountDelegate

    /**
     * A plain field with no SettingsProperty delegate; it starts empty.
     */
    var query: String = ""
}
