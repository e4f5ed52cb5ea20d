/*
 * Maps the frame tool overlay and the FrameSettings state class to their call registries in a
 * static map filled at class initialization.
 */
package cyviria;

import app.overlay.FrameCropCallbacks;
import app.overlay.FrameTool;

import java.util.HashMap;

import ly.img.android.pesdk.backend.model.state.FrameSettings;

import editor.sync.FrameSettingsCalls;

public class FrameSettingsHandlers {

    public static HashMap<Class<?>, events.CallRegistry> cyviRia = new HashMap<>();

    static {
        cyviRia.put(FrameTool.class, new FrameCropCallbacks());
        cyviRia.put(FrameSettings.class, new FrameSettingsCalls());
    }
}
