/*
 * Keeps the equal width behaviour but clears the padding and replaces the random frame lookup with
 * a plain stored property.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import effects.FrameRenderer

/**
 * Variant of [ObviLixEqualWidth] without padding that keeps the frame renderer set on it.
 */

open class ObviLixEqualWidthFat : ObviLixEqualWidth {

    constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    init {
        // Runs after the ObviLixEqualWidth init block, so the zeros replace its 0.1 padding on
        // every side.
        padding.set(0f, 0f, 0f, 0f)
    }

    private var fatLayout: FrameRenderer? = null
    /**
     * Returns exactly what was last set, null until then, instead of a new preset pick on each
     * read.
     */
    override var textStyle: FrameRenderer?
        get() = fatLayout
        set(value) {
            fatLayout = value
        }

    companion object {
        @JvmField
        val DEFAULT_IDENTIFIER = "imgly_text_design_equal_width_fat"

        private val DEFAULT_FONTS = listOf(
            "imgly_font_ultra",
        )

        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixEqualWidthFat> =
            object : Parcelable.Creator<ObviLixEqualWidthFat> {

                override fun createFromParcel(source: Parcel): ObviLixEqualWidthFat = ObviLixEqualWidthFat(source)

                override fun newArray(size: Int): Array<ObviLixEqualWidthFat?> = arrayOfNulls(size)
            }
    }
}
