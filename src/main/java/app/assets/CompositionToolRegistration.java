/*
 * Registers two editor panels with the UI state, the composition tool and its trim step, each
 * paired with a title under the same id.
 */
package app.assets;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel;
import ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel;

/**
 * Registers a composition tool to the editor.
 */
public final class CompositionToolRegistration {

    /**
     * The empty body is enough: calling this static method initializes the class, which runs the
     * static block below once per class loader.
     */
    public static void configure(SettingsHolderInterface settingsHolder) {
        // Nothing to configure for the tool itself
    }

    static {
        UiState.addPanel(new PanelData("imgly_tool_composition", VideoCompositionToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_composition", composition.R.string.composition_title));

        UiState.addPanel(new PanelData("imgly_tool_composition_trim", VideoCompositionTrimToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_composition_trim", composition.R.string.composition_title));
    }
}
