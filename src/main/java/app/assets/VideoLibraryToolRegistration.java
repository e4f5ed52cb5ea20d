package app.assets;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.VideoLibraryToolPanel;

/**
 * Registers a video library tool to the editor.
 */
public final class VideoLibraryToolRegistration {

    /**
     * Empty on purpose. Calling it triggers the static block below, whose two entries share the id
     * "imgly_tool_video_library".
     */
    public static void configure(SettingsHolderInterface settingsHolder) {
        // Nothing to configure for the tool itself
    }

    static {
        UiState.addPanel(new PanelData("imgly_tool_video_library", VideoLibraryToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_video_library", videolibrary.R.string.video_library_title));
    }
}
