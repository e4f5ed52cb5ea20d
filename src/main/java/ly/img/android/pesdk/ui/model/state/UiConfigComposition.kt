package ly.img.android.pesdk.ui.model.state

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import annotations.ConstantsHolder
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.utils.DataSourceArrayList
import app.resources.ResourceIds

/**
 *
 * This holds the UI configuration of the composition tool.
 *
 */
open class UiConfigComposition @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Defaults to true. The boxed java.lang.Boolean class is given rather than the primitive
     * boolean class.
     */
    private val allowAddVideoClipsDelegate = SettingsProperty(
        true,
        Boolean::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    private val addVideoIntentDelegate = SettingsProperty(
        Intent(Intent.ACTION_PICK).apply {
            // Data and type are set in one call because on an Intent setType clears the data and
            // setData clears the type.
            setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*")
            // EXTRA_MIME_TYPES repeats the video filter for pickers that read this extra rather
            // than the type.
            putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("video/*"))
            // Lets the picker return several clips in one pick.
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        },
        Intent::class.java,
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
     * Indicates if adding video clips is allowed.
     *
     * @see addVideoIntent
     */
    var allowAddVideoClips: Boolean by allowAddVideoClipsDelegate

    /**
     * The intent used for adding videos.
     * The default is ACTION_PICK with videos.
     *
     * @see allowAddVideoClips
     */
    var addVideoIntent: Intent by addVideoIntentDelegate

    /**
     * Default timeline list: the play/pause toggle (id 0) is the middle of three groups, and the
     * two outer groups are empty.
     */
    private val quickOptionListDelegate = SettingsProperty(
        DataSourceArrayList<OptionItem>().also { list ->
            val zAxis1 = listOf<OptionItem>()
            val zAxis2 = listOf<OptionItem>()
            SpaceItem.addItemsWithSpacing(list = list, groups = listOf(zAxis1, listOf(ToggleOption(0, ResourceIds.Strings.composition_option_label, ImageSource.create(ResourceIds.Drawable2.icon_play_pause_option))), zAxis2))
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
     * The QuickOption List on the lower part of the Screen in Timeline mode.
     *
     * If you need to extend the option List use [replaceQuickOptionList] to add new QuickOptions to the list.
     *
     * The default list holds the play/pause toggle.
     */
    var quickOptionList: DataSourceArrayList<OptionItem> by quickOptionListDelegate

    /**
     * Replace the whole QuickOption list with new values.
     *
     * @param quickOptionList the new list that replace the ui.
     */
    fun replaceQuickOptionList(quickOptionList: List<OptionItem>) {
        // setAll replaces the contents in place, so the property keeps the same list instance.
        this.quickOptionList.setAll(quickOptionList)
    }

    /**
     * Replace the whole QuickOption list with new values.
     *
     * @param quickOptions the new options that replace the ui.
     */
    fun replaceQuickOptions(vararg quickOptions: OptionItem) {
        // The varargs are spread into a list, so replaceQuickOptions(a, b) matches
        // replaceQuickOptionList(listOf(a, b)).
        quickOptionList.setAll(listOf(*quickOptions))
    }


    /**
     * Default trim-view list: delete (id 3) is in the first group, the play/pause toggle (id 2) is
     * in the second, and the third group is empty.
     */
    private val quickOptionListTrimViewDelegate = SettingsProperty(
        DataSourceArrayList<OptionItem>().also { list ->
            val zAxis1 = listOf(
                QuickOptionItem(3, ResourceIds.Strings.composition_option_label, ImageSource.create(ResourceIds.Drawable2.icon_delete)),
            )
            val zAxis2 = listOf(
                ToggleOption(2, ResourceIds.Strings.composition_option_label, ImageSource.create(ResourceIds.Drawable2.icon_play_pause_option)),
            )
            val zAxis3 = listOf<OptionItem>()
            SpaceItem.addItemsWithSpacing(list = list, groups = listOf(zAxis1, zAxis2, zAxis3))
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
     * The QuickOption List on the lower part of the Screen in trim view.
     *
     * If you need to extend the option List use [replaceQuickOptionTrimList] to add new QuickOptions to the list.
     *
     * The default list holds the delete option and the play/pause toggle.
     */
    var quickOptionListTrimView: DataSourceArrayList<OptionItem> by quickOptionListTrimViewDelegate

    /**
     * Replace the whole QuickOption list with new values.
     *
     * @param quickOptionList the new list that replace the ui.
     */
    fun replaceQuickOptionTrimList(quickOptionList: List<OptionItem>) {
        this.quickOptionListTrimView.setAll(quickOptionList)
    }

    /**
     * Replace the whole QuickOption list with new values.
     *
     * @param quickOptions the new options that replace the ui.
     */
    fun replaceQuickOptionsTrimView(vararg quickOptions: OptionItem) {
        // This is the same in-place setAll as replaceQuickOptionTrimList, taking the options as
        // varargs.
        quickOptionListTrimView.setAll(listOf(*quickOptions))
    }

    /**
     * This configuration never reports unsaved changes.
     *
     * @return always false
     */
    override fun hasChanges(): Boolean = false

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Always false, like hasChanges.
     */
    override fun isRevertible(): Boolean {
        return false
    }

    /** @suppress */
    @ConstantsHolder
    object Events {
        /** @suppress */
        const val TAG = "UiConfigComposition"

        const val CONFIG_DIRTY: String = "UiConfigComposition.CONFIG_DIRTY"
    }

    companion object {

        /** @suppress */
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigComposition> = object : Parcelable.Creator<UiConfigComposition> {
            // Restores through the same constructor that a fresh instance uses with a null parcel.
            override fun createFromParcel(source: Parcel): UiConfigComposition = UiConfigComposition(
                source
            )

            // The array slots start null.
            override fun newArray(size: Int): Array<UiConfigComposition?> = arrayOfNulls(size)
        }
    }
}
