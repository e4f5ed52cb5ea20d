/*
 * Holds the audio panel's UI settings as a parcelable object: a quick option list for the main bar
 * and a list of selectable audio tracks. Each list lives in a SettingsProperty delegate that
 * starts from a prebuilt default. The set methods never assign a new list; they call setAll on the
 * list the delegate already holds, so anyone holding that list sees the new content. Editing
 * depends on the AUDIO feature flag, and revert and change tracking are both switched off.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import annotations.ConstantsHolder as EventConstants
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList
import app.resources.ResourceIds
import app.sdkcore.FeatureFlag

/**
 * With no parcel the delegates start from their defaults; with a parcel, restoring the stored
 * values is left to ImglySettings.
 */
open class UiConfigAudio @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    companion object {
        // region CREATOR
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigAudio> = object : Parcelable.Creator<UiConfigAudio> {
            // Rebuilds an instance by passing the parcel to the constructor, so all reading
            // happens inside ImglySettings.
            override fun createFromParcel(`in`: Parcel): UiConfigAudio {
                return UiConfigAudio(`in`)
            }

            // Every slot starts as null and must be filled by the caller.
            override fun newArray(size: Int): Array<UiConfigAudio?> {
                return arrayOfNulls(size)
            }
        }
        // endregion
    }

    /**
     * Event names of this settings class.
     */
    @EventConstants
    object Event {
        const val EVENT_GROUP = "UiConfigAudioComposition"
        /**
         * The value starts with the EVENT_GROUP string, so both constants must change together if
         * the group is renamed.
         */
        const val CONFIG_DIRTY = "UiConfigAudioComposition.CONFIG_DIRTY"
    }

    /**
     * A list of items that can be displayed directly on the main bar in the audio panel.
     */
    var quickOptionList: DataSourceArrayList<OptionItem> by SettingsProperty(
        DataSourceArrayList<OptionItem>().also { defaultValue ->
            SpaceItem.addItemsWithSpacing(
                list = defaultValue,
                groups = listOf(
                    listOf(
                        QuickOptionItem(
                            1,
                            ResourceIds.Strings.audio_option,
                            ImageSource.create(ResourceIds.Drawable2.imgly_icon_delete)
                        )
                    ),
                    listOf(
                        ToggleOption(
                            0,
                            ResourceIds.Strings.audio_option,
                            ImageSource.create(ResourceIds.Drawable2.imgly_icon_play_pause_option)
                        )
                    ),
                    emptyList()
                )
            )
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
     * A list of audio tracks that can be selected by the user.
     */
    var audioTrackListsValue: DataSourceIdItemList<AbstractIdItem> by SettingsProperty(
        DataSourceIdItemList<AbstractIdItem>(),
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /** @see audioTrackListsValue */
    val audioTrackLists: DataSourceIdItemList<AbstractIdItem>
        get() = audioTrackListsValue

    /**
     * Finds the audio track with the given id in the audioTrackLists.
     */
    fun findAudioTrackById(id: String?): AbstractIdItem? {
        // A null id goes through to findById unchanged, and a missing track comes back as null
        // through the nullable return type.
        return audioTrackLists.findById(id)
    }

    /** Replaces the content of [audioTrackLists]. */
    fun setAudioTrackLists(value: List<AbstractIdItem>) {
        // The getter returns the list held in audioTrackListsValue, so that instance's contents
        // are replaced and the property itself is not reassigned.
        audioTrackLists.setAll(value)
    }

    /** @see setAudioTrackLists */
    fun setAudioTrackLists(vararg value: AbstractIdItem) {
        // Spreads the vararg array into a List so both overloads go through the same setAll call.
        audioTrackLists.setAll(listOf(*value))
    }

    /** Replaces the content of [quickOptionList]. */
    fun setQuickOptionList(quickOptionList: List<OptionItem>) {
        // The parameter shadows the property, so this. is needed to reach the delegated list and
        // not the argument.
        this.quickOptionList.setAll(quickOptionList)
    }

    /** @see setQuickOptionList */
    fun setQuickOptionList(vararg quickOptions: OptionItem) {
        quickOptionList.setAll(listOf(*quickOptions))
    }

    /**
     * This always returns false, and hasChanges below is fixed to false as well. Neither
     * depends on the configured lists.
     */
    override fun isRevertible(): Boolean {
        return false
    }

    override fun hasChanges(): Boolean = false

    /**
     * Marked final so subclasses cannot change the rule that editing follows the AUDIO flag.
     */
    final override fun allowsEditing(): Boolean = isFeatureAllowed(FeatureFlag.AUDIO)

    /**
     * Made public here, but the copy itself comes from ImglySettings.clone, and the result is
     * typed Any, so callers must cast it.
     */
    public override fun clone(): Any {
        return super.clone()
    }
}
