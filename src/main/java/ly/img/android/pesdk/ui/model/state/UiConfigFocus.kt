/*
 * Keeps the option list for the focus tool as a parcelable settings object: the list sits behind a
 * settings property delegate with a default built when each instance is created, and CREATOR
 * rebuilds an instance by handing a Parcel to the same constructor that the no-argument form calls
 * with null.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.FocusOption
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 *             The UiConfigFocus holds the available options for the Focus Ui.
 *
 */
open class UiConfigFocus @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    /**
     * The default holds five FocusOption entries with ids 0 through 4, in that order, and the list
     * type is registered as DataSourceArrayList.
     */
    private val optionListDelegate = SettingsProperty(
        DataSourceArrayList<FocusOption>().apply {
            add(FocusOption(0))
            add(FocusOption(1))
            add(FocusOption(2))
            add(FocusOption(3))
            add(FocusOption(4))
        },
        DataSourceArrayList::class.java,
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
     * The options listed in the focus tool.
     *
     * @return The current option list
     */
    var optionList: DataSourceArrayList<FocusOption> by optionListDelegate

    /**
     * Cloning adds nothing here, so any copy behaviour comes from ImglySettings.
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun isRevertible(): Boolean {
        return false
    }

    companion object {
        /** @suppress */
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigFocus> = object : Parcelable.Creator<UiConfigFocus> {
            override fun createFromParcel(source: Parcel): UiConfigFocus = UiConfigFocus(
                source
            )

            // Fills the new array with nulls at the requested size, as the Parcelable.Creator
            // contract expects.
            override fun newArray(size: Int): Array<UiConfigFocus?> = arrayOfNulls(size)
        }
    }
}
