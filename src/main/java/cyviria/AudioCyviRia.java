/*
 * Static map from three audio UI classes, the gallery panel, the overlay option panel and the
 * play-window slider, to their call registries, filled in the static block.
 */
package cyviria;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.AudioGalleryToolPanel;
import ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel;
import ly.img.android.pesdk.ui.widgets.AudioPlayWindowSliderView;

import app.binding.AudioOverlayBinding;
import app.toolpanel.AudioGalleryPanelCalls;
import app.toolpanel.AudioOverlayBindings;

public class AudioCyviRia {

    /**
     * Keys are Class objects, which compare by identity, so only these exact classes match and
     * subclasses do not.
     */
    public static HashMap<Class<?>, events.CallRegistry> cyviRia = new HashMap<>();

    static {
        cyviRia.put(AudioGalleryToolPanel.class, new AudioGalleryPanelCalls());
        cyviRia.put(AudioOverlayOptionsToolPanel.class, new AudioOverlayBindings());
        cyviRia.put(AudioPlayWindowSliderView.class, new AudioOverlayBinding());
    }
}
