/*
 * Registers the brush panel and its color-option panel with UiState when the class is initialized,
 * giving each id string both a panel class and a title from BrushStrings.
 */
package app.assets;

import brush.BrushStrings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionBrushToolPanel;

public final class BrushToolRegistration {
    static {
        UiState.addPanel(new PanelData("imgly_tool_brush", BrushToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_brush", BrushStrings.Strings.brush));
        // The color panel has its own id, "imgly_tool_brush_color", and its own brushColor title,
        // separate from the main brush entry.
        UiState.addPanel(new PanelData("imgly_tool_brush_color", ColorOptionBrushToolPanel.class));
        UiState.addTitle(new TitleData("imgly_tool_brush_color", BrushStrings.Strings.brushColor));
    }

    /**
     * Invoking this static method triggers class initialization the first time, and that is what
     * runs the registrations above.
     */
    public static void configure(SettingsHolderInterface settings) {
        // Registration happens in the static initializer when the class is loaded.
    }
}
