/*
 * Registers two audio panels with UiState, the overlay-options panel and the gallery panel, each
 * under its own id string and paired with a title under that same id.
 */
package app.assets;

import audio.AudioStrings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.AudioGalleryToolPanel;
import ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel;

public final class AudioToolRegistration {
    static {
        UiState.addPanel(new PanelData("imgly_tool_audio_overlay_options", AudioOverlayOptionsToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_audio_overlay_options", AudioStrings.Strings.audioOverlayTitle));
        UiState.addPanel(new PanelData("imgly_tool_audio_gallery", AudioGalleryToolPanel.class));
        // Both ids get the same audioOverlayTitle string, so neither panel has a title of its own.
        UiState.addTitle(new TitleData("imgly_tool_audio_gallery", AudioStrings.Strings.audioOverlayTitle));
    }

    /**
     * The first call initializes the class and so runs the static block once; repeated calls
     * register nothing further.
     */
    public static void configure(SettingsHolderInterface settings) {
        // Registration happens in the static initializer when the class is loaded.
    }
}
