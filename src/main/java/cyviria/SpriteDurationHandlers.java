/*
 * Maps the sprite duration tool panel class to SpriteDurationPanelCalls in a static map filled
 * when the class initializes.
 */
package cyviria;

import java.util.HashMap;

import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;

import spriteduration.SpriteDurationPanelCalls;

public class SpriteDurationHandlers {

    public static HashMap<Class<?>, events.CallRegistry> cyviRia =
            new HashMap<>();

    static {
        cyviRia.put(SpriteDurationToolPanel.class, new SpriteDurationPanelCalls());
    }
}
