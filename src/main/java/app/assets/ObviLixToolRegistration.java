/*
 * Registers six text design panels with UiState when the class is initialized: two legacy panels,
 * a layout panel, an options panel, a color panel and the main text design panel. Each addPanel is
 * followed by an addTitle with the same id string, pairing the panel class with a title from
 * ObviLixStrings.
 */
package app.assets;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.LegacyObviLixOptionToolPanel;
import ly.img.android.pesdk.ui.panels.LegacyObviLixToolPanel;
import ly.img.android.pesdk.ui.panels.ObviLixColorToolPanel;
import ly.img.android.pesdk.ui.panels.ObviLixLayoutToolPanel;
import ly.img.android.pesdk.ui.panels.ObviLixOptionToolPanel;
import ly.img.android.pesdk.ui.panels.ObviLixToolPanel;
import obvilix.ObviLixStrings;

public final class ObviLixToolRegistration {
    static {
        UiState.addPanel(new PanelData("imgly_tool_text_design_layout_legacy", LegacyObviLixOptionToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_text_design_layout_legacy", ObviLixStrings.Strings.obviLixLayoutLegacy));
        UiState.addPanel(new PanelData("imgly_tool_text_design_legacy", LegacyObviLixToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_text_design_legacy", ObviLixStrings.Strings.obviLixLegacy));
        // The layout, options and color ids reuse the obviLixLayoutLegacy title, and the plain
        // text design id below reuses obviLixLegacy, so only two distinct title strings serve all
        // six ids.
        UiState.addPanel(new PanelData("imgly_tool_text_design_layout", ObviLixLayoutToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_text_design_layout", ObviLixStrings.Strings.obviLixLayoutLegacy));
        UiState.addPanel(new PanelData("imgly_tool_text_design_options", ObviLixOptionToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_text_design_options", ObviLixStrings.Strings.obviLixLayoutLegacy));
        UiState.addPanel(new PanelData("imgly_tool_text_design_color", ObviLixColorToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_text_design_color", ObviLixStrings.Strings.obviLixLayoutLegacy));
        UiState.addPanel(new PanelData("imgly_tool_text_design", ObviLixToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_text_design", ObviLixStrings.Strings.obviLixLegacy));
    }

    /**
     * The first call initializes the class, running the six registrations once.
     */
    public static void configure(SettingsHolderInterface settings) {
        // Registration happens in the static initializer when the class is loaded.
    }
}
