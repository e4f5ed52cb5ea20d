/*
 * Registers FilterToolPanel and its filter title with UiState under the id "imgly_tool_filter",
 * once, during class initialization.
 */
package app.assets;

import filter.FilterStrings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.FilterToolPanel;

public final class FilterToolRegistration {
    static {
        UiState.addPanel(new PanelData("imgly_tool_filter", FilterToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_filter", FilterStrings.Strings.filter));
    }

    /**
     * A first call to this static method initializes the class and runs that registration; later
     * calls do nothing more.
     */
    public static void configure(SettingsHolderInterface settings) {
        // Registration happens in the static initializer when the class is loaded.
    }
}
