package app.assets;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel;

/**
 * Registers a trim tool to the editor.
 */
public final class TrimToolRegistration {

    /**
     * Empty on purpose. Calling it forces class initialization, which runs the static block below
     * once.
     */
    public static void configure(SettingsHolderInterface settingsHolder) {
        // Nothing to configure for the tool itself
    }

    static {
        UiState.addPanel(new PanelData("imgly_tool_trim", VideoTrimToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_trim", trim.R.string.trim_title));
    }
}
