/*
 * Holds the input source Uri as settings state and offers a helper that encodes composition
 * dimensions and frame rate into a Uri. hasChanges is fixed to false, so this state never reports
 * changes, whatever source is set.
 */
package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import annotations.ConstantsHolder
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import kotlin.jvm.JvmStatic

open class LoadSettings : ImglySettings {

    /**
     * The key given here equals Keys.SOURCE. The revert strategy NONE is passed together with a
     * true flag.
     */
    var source by SettingsProperty<Uri?>(null, Uri::class.java, RevertStrategy.NONE,
            true,
            arrayOf("LoadSettings.SOURCE")
    )

    constructor(): super()
    constructor(parcel: Parcel): super(parcel)

    override fun hasChanges(): Boolean = false

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    @ConstantsHolder
    object Keys {
        const val STATE_REVERTED = "LoadSettings.STATE_REVERTED"

        const val SOURCE = "LoadSettings.SOURCE"
        const val NAME = "LoadSettings"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoadSettings> = object : Parcelable.Creator<LoadSettings> {
            override fun createFromParcel(source: Parcel): LoadSettings = LoadSettings(source)

            override fun newArray(size: Int): Array<LoadSettings?> = arrayOfNulls(size)
        }

        /**
         * Helpers to create Uri for loading a composition
         * @param width width of the video
         * @param height height of the video
         * @param framesPerSecond frames per second of the video
         */
        @JvmStatic
        fun createCompositionUri(width: Int, height: Int, framesPerSecond: Int): Uri {
            // The values are concatenated unencoded into the query. For example, width 1920,
            // height 1080 and 30 fps yield the query width=1920&height=1080&fps=30 on the
            // composition_video host.
            return Uri.parse(
                "VESDK://" +
                            "composition_video?width=" + width +
                            "&height=" + height +
                            "&fps=" + framesPerSecond
            )
        }
    }

}
