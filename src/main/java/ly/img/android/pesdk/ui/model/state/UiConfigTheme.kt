/*
 * Stores a single theme value as a parcelable ImglySettings entry, created either empty or from a
 * parcel through CREATOR.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class UiConfigTheme : ImglySettings {
    /**
     * Defaults to 0 and uses RevertStrategy.NONE, unlike the PRIMITIVE strategy of the other
     * configs here.
     */
    var theme: Int by SettingsProperty(
        0,
        Int::class.javaObjectType,
        RevertStrategy.NONE,
        false,
        arrayOf(),
        null, null, null, null, null
    )

    constructor()

    constructor(parcel: Parcel) : super(parcel)

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super<ImglySettings>.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigTheme> = object : Parcelable.Creator<UiConfigTheme> {
            // Rebuilds the theme through the parcel constructor.
            override fun createFromParcel(source: Parcel): UiConfigTheme? = UiConfigTheme(source)
            override fun newArray(size: Int): Array<UiConfigTheme?> = arrayOfNulls(size)
        }
    }
}
