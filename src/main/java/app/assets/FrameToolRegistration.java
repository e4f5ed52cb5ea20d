/*
 * Registers two frame panels with UiState when the class is initialized, each id string paired
 * with a panel class and a FrameStrings title.
 */
package app.assets;

import frame.FrameStrings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;

public final class FrameToolRegistration {
    static {
        // The id "imgly_tool_frame" maps to FrameOptionToolPanel, while
        // "imgly_tool_frame_replacement" below maps to FrameToolPanel.
        UiState.addPanel(new PanelData("imgly_tool_frame", FrameOptionToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_frame", FrameStrings.Strings.frame));
        UiState.addPanel(new PanelData("imgly_tool_frame_replacement", FrameToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_frame_replacement", FrameStrings.Strings.frameReplacement));
    }

    /**
     * The first call initializes the class, which runs both registrations exactly once.
     */
    public static void configure(SettingsHolderInterface settings) {
        // Registration happens in the static initializer when the class is loaded.
    }
}
