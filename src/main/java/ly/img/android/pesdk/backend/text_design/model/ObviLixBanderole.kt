/*
 * Describes a banderole text design as an image, a font id and insets given as fractions of the
 * width. Instances travel through parcels: the parcel constructor reads the fields in the same
 * order writeToParcel writes them, and CREATOR calls that constructor. scaledInsets turns the
 * fractions into sizes for a given width. The companion holds ready-made presets.
 */
package ly.img.android.pesdk.backend.text_design.model

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.kotlin_extension.KParcelable
import res.R

data class ObviLixBanderole(
    /**
     * Provide the image resource for your banderole
     *
     * Simply use a [ImageSource.create] to create your source
     */
    val image: ImageSource,

    /**
     * Sets a typeface resource identifier for the text.
     *
     * valid ids are for example: "imgly_font_outfit_bold"
     */
    val fontId: String,

    /**
     * Insets relative to the width, see [scaledInsets]
     */
    val relativeInsets: MultiRect
) : KParcelable {
    /**
     * Must read image, fontId and relativeInsets in exactly the order writeToParcel writes them; a
     * null value at any step throws because of the non-null assertions.
     */
    constructor(source: Parcel) : this(
        source.readParcelable(ImageSource::class.java.classLoader)!!,
        source.readString()!!,
        source.readParcelable(MultiRect::class.java.classLoader)!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(image, 0)
        dest.writeString(fontId)
        dest.writeParcelable(relativeInsets, 0)
    }

    /**
     * Scales both axes by width, so vertical insets are also fractions of the width; for small at
     * width 200, top and bottom become 10 and left and right become 40.
     */
    fun scaledInsets(width: Float): MultiRect {
        return MultiRect.obtainRect(this.relativeInsets).scale(width, width)
    }

    companion object {
        /**
         * small, celebrate01 and celebrate02 use insets of 0.05 top and bottom and 0.2 left and
         * right; blackBackground uses 0.05 on all sides.
         */
        @JvmField
        val small = ObviLixBanderole(
            image = ImageSource.create(R.drawable.imgly_text_design_banderole_small),
            fontId = "imgly_font_outfit_bold",
            relativeInsets = MultiRect.obtain().apply {
                top = 0.05f
                left = 0.2f
                bottom = 0.05f
                right = 0.2f
            }
        )

        @JvmField
        val blackBackground = ObviLixBanderole(
            image = ImageSource.create(R.drawable.imgly_text_design_banderole_black),
            fontId = "imgly_font_outfit_bold",
            relativeInsets = MultiRect.obtain().apply {
                top = 0.05f
                left = 0.05f
                bottom = 0.05f
                right = 0.05f
            }
        )

        @JvmField
        val celebrate01 = ObviLixBanderole(
            image = ImageSource.create(R.drawable.imgly_text_design_banderole_celebrate01),
            fontId = "imgly_font_rasa_500",
            relativeInsets = MultiRect.obtain().apply {
                top = 0.05f
                left = 0.2f
                bottom = 0.05f
                right = 0.2f
            }
        )

        @JvmField
        val celebrate02 = ObviLixBanderole(
            image = ImageSource.create(R.drawable.imgly_text_design_banderole_celebrate02),
            fontId = "imgly_font_rasa_500",
            relativeInsets = MultiRect.obtain().apply {
                top = 0.05f
                left = 0.2f
                bottom = 0.05f
                right = 0.2f
            }
        )

        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixBanderole> =
            object : Parcelable.Creator<ObviLixBanderole> {
                override fun createFromParcel(source: Parcel): ObviLixBanderole {
                    return ObviLixBanderole(source)
                }

                override fun newArray(size: Int): Array<ObviLixBanderole?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
