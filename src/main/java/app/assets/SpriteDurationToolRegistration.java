/*
 * Registers SpriteDurationToolPanel, taken from its own sprite-duration panel package rather than
 * the shared panels package, with UiState under "imgly_tool_sprite_duration" together with its
 * title.
 */
package app.assets;

import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;
import sprite.SpriteDurationStrings;

public final class SpriteDurationToolRegistration {
    static {
        UiState.addPanel(new PanelData("imgly_tool_sprite_duration", SpriteDurationToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_sprite_duration", SpriteDurationStrings.Strings.spriteDuration));
    }

    /**
     * The first call to this static method initializes the class and so runs the registration;
     * later calls add nothing.
     */
    public static void configure(SettingsHolderInterface settings) {
        // Registration happens in the static initializer when the class is loaded.
    }
}
