/*
 * Holds a single switch, off by default, that tells the editor whether to remove the photo
 * background. The switch is stored through a SettingsProperty delegate like the other settings.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Whether the background of the photo is removed.
 */
open class BackgroundRemovalSettings : ImglySettings {

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)

    /**
     * The boxed Boolean class is passed because the delegate handles values as objects. PRIMITIVE
     * fits here because a Boolean cannot change in place.
     */
    var removeBackground: Boolean by SettingsProperty(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("BackgroundRemovalSettings.REMOVE_BACKGROUND"), null, null, null, null, null
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BackgroundRemovalSettings> = object : Parcelable.Creator<BackgroundRemovalSettings> {
            override fun createFromParcel(source: Parcel): BackgroundRemovalSettings = BackgroundRemovalSettings(source)
            override fun newArray(size: Int): Array<BackgroundRemovalSettings?> = arrayOfNulls(size)
        }
    }
}
