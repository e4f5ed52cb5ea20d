package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import frameresources.FrameResourceIds
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.FrameItem
import ly.img.android.pesdk.ui.panels.item.FrameOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList
import app.resources.ResourceIds

/**
 *             The UiConfigFrame holds the available options for the Frame Ui.
 *
 *             This can be used to change the available frames and frame options on the frame tool.
 *
 */
open class UiConfigFrame @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Starts empty, so frameList holds no frames until one of the replace methods fills it.
     */
    private val frameListDelegate = SettingsProperty(
        DataSourceIdItemList<FrameItem>(),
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

    /**
     * Replace the FrameList with new items.
     *
     * @param frameLists The new frame list that will replace the old
     */
    fun replaceFrameLists(vararg frameLists: List<FrameItem>) {
        // Clears first, then appends each list in order: lists [a, b] and [c] give [a, b, c]. With
        // no arguments the list ends up empty.
        frameList.clear()
        frameLists.forEach {
            frameList.addAll(it)
        }
    }

    /**
     * @suppress
     * @see [frameList]
     */
    val frameListValue: DataSourceIdItemList<FrameItem> by frameListDelegate

    /**
     * The frames listed in the frame tool.
     *
     * @return The current framelist
     */
    val frameList: DataSourceIdItemList<FrameItem> get() = frameListValue

    /**
     * Listed in the order outside, inside, tile; the ids 5, 3, 4 do not follow that order.
     */
    private val optionListDelegate = SettingsProperty(
        DataSourceArrayList<OptionItem>().apply {
            add(FrameOption(5, FrameResourceIds.FrameStrings.frame_resize_outside, ImageSource.create(ResourceIds.Drawable2.icon_resize_outside)))
            add(FrameOption(3, FrameResourceIds.FrameStrings.frame_resize_inside, ImageSource.create(ResourceIds.Drawable2.icon_resize_inside)))
            add(FrameOption(4, FrameResourceIds.FrameStrings.frame_resize_tile, ImageSource.create(ResourceIds.Drawable2.icon_resize_tile)))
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
     * The options listed in the frame tool.
     *
     * @return The current option list
     */
    var optionList: DataSourceArrayList<OptionItem> by optionListDelegate

    /**
     * Default quick options: the to-front toggle (id 0) sits between two SpaceFillItem(1) entries.
     */
    private val quickOptionsListDelegate = SettingsProperty(
        DataSourceArrayList<OptionItem>().also {
            it.add(SpaceFillItem(1))
            it.add(ToggleOption(0, FrameResourceIds.FrameStrings.frame_to_front, ImageSource.create(ResourceIds.Drawable2.icon_to_front)))
            it.add(SpaceFillItem(1))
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
     * The QuickOption List on the lower part of the Screen in Frame mode.
     *
     * The default list holds the to-front toggle between two space fill items.
     */
    var quickOptionsList: DataSourceArrayList<OptionItem> by quickOptionsListDelegate

    /**
     * Replace the frame list with new items.
     *
     * @param frameList The new frame list that will replace the old
     */
    fun replaceFrameList(frameList: List<FrameItem>) {
        // frameList has no setter, so the existing instance is changed in place with setAll.
        this.frameList.setAll(frameList)
    }


    /**
     * Replace the frame list with new items.
     *
     * @param frameList The new frames that will replace the old
     */
    fun replaceFrames(vararg frameList: FrameItem) {
        // The varargs are spread into a list, so replaceFrames(a, b) matches
        // replaceFrameList(listOf(a, b)).
        this.frameList.setAll(listOf(*frameList))
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Always false for this configuration.
     */
    override fun isRevertible(): Boolean {
        return false
    }

    companion object {
        /** @suppress */
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigFrame> = object : Parcelable.Creator<UiConfigFrame> {
            // Restores through the parcel constructor; the default constructor passes null
            // instead.
            override fun createFromParcel(source: Parcel): UiConfigFrame = UiConfigFrame(
                source
            )

            override fun newArray(size: Int): Array<UiConfigFrame?> = arrayOfNulls(size)
        }
    }
}
