/*
 * Stores one integer crop-mask radius, default 0, as parcelable settings state, read and written
 * through a single SettingDelegate with the KProperty at PROPERTIES index 0. Unlike the color
 * adjustment delegates, this delegate lists only KEY_RADIUS and no preview-dirty key.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class CropMaskSettings
@JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    val radiusDelegate: SettingDelegate<Int> = SettingsProperty(
        0,
        Int::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(Keys.KEY_RADIUS),
        null, null, null, null, null,
    )

    var radius: Int
        get() = radiusDelegate.getValue(this, PROPERTIES[0])
        set(value) {
            radiusDelegate.setValue(this, PROPERTIES[0], value)
        }

    override fun clone(): Any = super.clone()

    object Keys {
        const val NAME = "CropMaskSettings"

        private const val KEY_PREFIX = "$NAME."

        const val KEY_RADIUS = KEY_PREFIX + "RADIUS"
    }

    companion object {
        private val PROPERTIES = arrayOf(
            CropMaskSettings::radius,
        )

        @JvmField
        val CREATOR: Parcelable.Creator<CropMaskSettings?> =
            object : Parcelable.Creator<CropMaskSettings?> {
                override fun createFromParcel(source: Parcel): CropMaskSettings {
                    return CropMaskSettings(source)
                }

                override fun newArray(size: Int): Array<CropMaskSettings?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
