/*
 * Pins a text-design layout to legacy version 3.5.0 by fixing its padding and line spacing after
 * the parent constructor has run. Both constructors apply the same values, so a fresh instance and
 * a parcel-restored one end up with the same padding and spacing.
 */
package ly.img.android.pesdk.backend.text_design.layout.legacy

import android.os.Parcel
import android.os.Parcelable
import version.SemVersion
import ly.img.android.pesdk.backend.text_design.layout.ObviLixSunshine

internal open class ObviLixSunshine_V3_5_0: ObviLixSunshine {

    override val legacyVersion: SemVersion = SemVersion(3, 5, 0)

    /**
     * Runs after super(), so these assignments replace whatever padding and lineSpacing the parent
     * set: only horizontal padding of 0.3 remains, and top and bottom are zero.
     */
    constructor() : super() {
        padding.apply {
            top = 0f
            left = 0f + 0.3f
            bottom = 0f
            right = 0f + 0.3f
        }
        lineSpacing = defaultSpacing
    }

    /**
     * Same overrides as the no-argument constructor, applied after the parent has read the parcel,
     * so any padding or spacing restored from it is replaced here.
     */
    constructor(parcel: Parcel) : super(parcel) {
        padding.apply {
            top = 0f
            left = 0f + 0.3f
            bottom = 0f
            right = 0f + 0.3f
        }
        lineSpacing = defaultSpacing
    }

    companion object {
        const val defaultSpacing = 0.025f

        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixSunshine_V3_5_0?> =
            object : Parcelable.Creator<ObviLixSunshine_V3_5_0?> {
                override fun createFromParcel(parcel: Parcel): ObviLixSunshine_V3_5_0 {
                    return ObviLixSunshine_V3_5_0(parcel)
                }

                override fun newArray(size: Int): Array<ObviLixSunshine_V3_5_0?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
