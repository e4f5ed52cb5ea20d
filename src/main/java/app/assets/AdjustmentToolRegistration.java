/*
 * Registers one editor tool panel, AdjustmentToolPanel, and its adjustment title with UiState
 * under the id "imgly_tool_adjustment", doing so once when the class is initialized.
 */
package app.assets;

import adjustment.AdjustmentStrings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;

public final class AdjustmentToolRegistration {
    static {
        UiState.addPanel(new PanelData("imgly_tool_adjustment", AdjustmentToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_adjustment", AdjustmentStrings.Strings.adjustment));
    }

    /**
     * Calling this static method initializes the class if that has not happened yet, which runs
     * the static block; later calls add nothing more.
     */
    public static void configure(SettingsHolderInterface settings) {
        // Registration happens in the static initializer when the class is loaded.
    }
}
