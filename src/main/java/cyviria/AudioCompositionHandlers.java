/*
 * Maps four classes, two audio decoder types and two video composition types, to their call
 * registries in a static map filled when this class initializes.
 */
package cyviria;

import java.util.HashMap;

import editor.sync.VideoCompositionCalls;

import ly.img.android.pesdk.backend.decoder.sound.$AudioCompositionPCMData_EventAccessor;
import ly.img.android.pesdk.backend.decoder.sound.$AudioSourcePlayer_EventAccessor;
import ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData;
import ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer;
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings;
import ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation;

public class AudioCompositionHandlers {

    public static HashMap<Class<?>, events.CallRegistry> cyviRia =
            new HashMap<>();

    static {
        cyviRia.put(AudioCompositionPCMData.class, new $AudioCompositionPCMData_EventAccessor());
        cyviRia.put(AudioSourcePlayer.class, new $AudioSourcePlayer_EventAccessor());
        cyviRia.put(VideoCompositionSettings.class, new VideoCompositionCalls());
        // Fully qualified because a different VideoCompositionCalls class, from editor.sync, is
        // imported for the entry above.
        cyviRia.put(RoxVideoCompositionOperation.class, new app.render.operator.VideoCompositionCalls());
    }
}
