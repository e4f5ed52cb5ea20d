/*
 * Builds the main menu's tool list and registers the menu's own panel. Registration runs in the
 * companion's init when the class is first initialised, so it has happened before any instance
 * builds its default toolList. That default depends on which panels and titles UiState already
 * knows at that moment.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.model.data.PanelData
import ly.img.android.pesdk.ui.panels.MenuToolPanel
import ly.img.android.pesdk.ui.panels.item.ToolItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList

/**
 * The UiConfigMainMenu holds the tools listed in the main menu, the panel at the bottom of the
 * tool stack. UiStateMenu loads it by name before it opens that panel, which this class
 * registers.
 */
open class UiConfigMainMenu @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * The tools listed in the main menu: by default a [ToolItem] for each tool of [TOOL_IDS]
     * whose panel is registered, named by its title.
     */
    var toolList: DataSourceIdItemList<ToolItem> by SettingsProperty(
        DataSourceIdItemList<ToolItem>().apply {
            // Walks TOOL_IDS in order, so the menu keeps that order. An id with no registered
            // panel is skipped, and one with no title is named by its id: a registered
            // imgly_tool_focus with no title item shows as imgly_tool_focus.
            for (id in TOOL_IDS) {
                if (UiState.findPanel(id) != null) {
                    add(ToolItem(id, UiState.findTitle(id)?.name ?: id, null))
                }
            }
        },
        DataSourceIdItemList::class.java,
        RevertStrategy.NONE,
        false,
        arrayOf(),
        null, null, null, null, null
    )

    /**
     * Widens clone to public and returns the inherited result unchanged.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Reports these settings as not revertible whatever the list holds.
     */
    override fun isRevertible(): Boolean {
        return false
    }

    companion object {
        /**
         * The tools a user opens from the main menu, in their order there; the other panels are
         * opened from these.
         */
        @JvmField
        val TOOL_IDS = arrayOf(
            "imgly_tool_trim",
            "imgly_tool_composition",
            "imgly_tool_transform",
            "imgly_tool_filter",
            "imgly_tool_adjustment",
            "imgly_tool_focus",
            "imgly_tool_sticker_selection",
            "imgly_tool_text",
            "imgly_tool_text_design",
            "imgly_tool_overlay",
            "imgly_tool_frame",
            "imgly_tool_brush",
            "imgly_tool_audio_overlay_options"
        )

        /** The tools of [TOOL_IDS] that edit a video's timeline; a photo editor does not list them. */
        @JvmField
        val VIDEO_TOOL_IDS = setOf("imgly_tool_trim", "imgly_tool_composition", "imgly_tool_audio_overlay_options")

        /**
         * Runs once per class initialisation, so MenuToolPanel's panel is registered under its
         * TOOL_ID before the first UiConfigMainMenu exists.
         */
        init {
            UiState.addPanel(PanelData(MenuToolPanel.TOOL_ID, MenuToolPanel::class.java))
        }

        /** @suppress */
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigMainMenu> = object : Parcelable.Creator<UiConfigMainMenu> {
            override fun createFromParcel(source: Parcel): UiConfigMainMenu = UiConfigMainMenu(source)

            override fun newArray(size: Int): Array<UiConfigMainMenu?> = arrayOfNulls(size)
        }
    }
}
