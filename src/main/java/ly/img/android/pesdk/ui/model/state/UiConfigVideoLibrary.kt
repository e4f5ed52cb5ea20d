/*
 * Keeps a list of id-based clip items that starts empty and is filled through two setters. Lookups
 * by id go through that same list. It never reports changes, is never revertible, and allows
 * editing only when the VIDEO_LIBRARY feature is allowed.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import annotations.ConstantsHolder
import app.sdkcore.FeatureFlag
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList

/**
 * This [ImglySettings] holds the list of video clips offered by the video library.
 */
open class UiConfigVideoLibrary @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    /**
     * Starts empty; clips appear only after setVideoClips or setVideoClipList.
     */
    private var videoClipListsValue: DataSourceIdItemList<AbstractIdItem> by SettingsProperty(
        DataSourceIdItemList<AbstractIdItem>(),
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    // region Public methods

    fun setVideoClips(vararg value: AbstractIdItem) {
        // Both setters refill the existing list through setAll instead of replacing the property.
        getVideoClipList().setAll(listOf(*value))
    }

    fun setVideoClipList(value: List<AbstractIdItem>) {
        getVideoClipList().setAll(value)
    }

    /**
     * The id may be null and is passed unchanged to findById on the current list.
     */
    fun getVideoClipById(id: String?): AbstractIdItem? {
        return getVideoClipList().findById(id)
    }

    // endregion

    // region Settings methods

    fun getVideoClipList(): DataSourceIdItemList<AbstractIdItem> {
        return videoClipListsValue
    }

    /**
     * Not revertible, regardless of what the list holds.
     */
    override fun isRevertible(): Boolean = false

    // endregion

    final override fun allowsEditing(): Boolean = isFeatureAllowed(FeatureFlag.VIDEO_LIBRARY)

    /**
     * Always reports no changes.
     */
    override fun hasChanges(): Boolean = false

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super<ImglySettings>.clone()
    }

    @ConstantsHolder
    object Constants {
        const val TAG = "UiConfigVideoLibrary"
        /**
         * The TAG template makes this "UiConfigVideoLibrary.CONFIG_DIRTY".
         */
        const val CONFIG_DIRTY = "${TAG}.CONFIG_DIRTY"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigVideoLibrary> = object : Parcelable.Creator<UiConfigVideoLibrary> {
            // Rebuilds the config through the parcel constructor.
            override fun createFromParcel(source: Parcel): UiConfigVideoLibrary? = UiConfigVideoLibrary(source)
            override fun newArray(size: Int): Array<UiConfigVideoLibrary?> = arrayOfNulls(size)
        }
    }
}
