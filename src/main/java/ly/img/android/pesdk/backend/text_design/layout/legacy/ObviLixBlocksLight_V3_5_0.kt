/*
 * Builds the text lines for a text-design layout that reports legacy version 3.5.0. It overrides
 * line creation so each input word list becomes one line, already laid out, whose style comes only
 * from the font asset chosen for that line's index. Instances restored from a parcel go through
 * CREATOR into the parent's parcel constructor.
 */
package ly.img.android.pesdk.backend.text_design.layout.legacy

import android.os.Parcel
import android.os.Parcelable
import app.text.StringWordList
import version.SemVersion
import ly.img.android.pesdk.backend.text_design.layout.ObviLixBlocksLight
import textline.TextLine
import lineattributes.TextLineAttributes as TextStyle

internal open class ObviLixBlocksLight_V3_5_0: ObviLixBlocksLight {

    override val legacyVersion: SemVersion = SemVersion(3, 5, 0)

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)

    override fun createTextLines(
        lines: ArrayList<StringWordList>,
        width: Float
    ): MutableList<TextLine> {
        val result = mutableListOf<TextLine>()

        // Each line gets its own TextStyle from getFontAsset(index, line), and layout() runs
        // before the line is added, so callers receive measured lines; an empty input list yields
        // an empty result.
        for (index in lines.indices) {
            result.add(
                createTextLine(
                    lines[index], index, width,
                    TextStyle(getFontAsset(index, lines[index]))
                ).apply { this.layout() }
            )
        }
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixBlocksLight_V3_5_0?> =
            object : Parcelable.Creator<ObviLixBlocksLight_V3_5_0?> {
                override fun createFromParcel(parcel: Parcel): ObviLixBlocksLight_V3_5_0 {
                    return ObviLixBlocksLight_V3_5_0(parcel)
                }

                override fun newArray(size: Int): Array<ObviLixBlocksLight_V3_5_0?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
