package app.assets;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.TransformToolPanel;

/**
 * Registers the transform tool to the editor.
 */
public final class TransformToolRegistration {

    /**
     * Empty on purpose. Calling it still forces class initialization, which runs the static block
     * below once.
     */
    public static void configure(SettingsHolderInterface settingsHolder) {
        // Nothing to configure for the tool itself
    }

    static {
        // Both entries use the id "imgly_tool_transform", so a rename has to change both.
        UiState.addPanel(new PanelData("imgly_tool_transform", TransformToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_transform", transform.R.string.transform_title));
    }
}
