/*
 * Connects the brush to the shared color chooser: the color list comes from UiConfigBrush, and the
 * color it reads and writes is the one held in BrushSettings, which BrushToolPanel shows as its
 * color swatch.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.Keep;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigBrush;
import ly.img.android.pesdk.ui.panels.item.ColorItem;

/**
 * Tool-panel which shows a color chooser for the brush color.
 */
public class ColorOptionBrushToolPanel extends ColorOptionToolPanel {
    /**
     * @exclude
     */
    public final static String BRUSH_COLOR_TOOL_ID = "imgly_tool_brush_color";
    /**
     * @exclude
     */
    public BrushSettings brushSettings;
    /**
     * @exclude
     */
    public UiConfigBrush uiConfig;

    @Keep
    public ColorOptionBrushToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        brushSettings = stateHandler.getStateModel(BrushSettings.class);
        uiConfig = stateHandler.getStateModel(UiConfigBrush.class);
    }

    /**
     * @exclude
     */
    @Override
    public ArrayList<ColorItem> getColorList() {
        return uiConfig.getColorItems();
    }

    /**
     * @exclude
     */
    @Override
    public int getHistoryLevel() {
        return -1;
    }

    /**
     * @exclude
     */
    @Override
    public int getColor() {
        return brushSettings.getBrushColor();
    }

    /**
     * @exclude
     */
    @Override
    public void setColor(int color) {
        // Writes straight into BrushSettings; BrushToolPanel.updateColorOptions listens for the
        // BrushSettings color event to update its swatch.
        brushSettings.setBrushColor(color);
    }
}
