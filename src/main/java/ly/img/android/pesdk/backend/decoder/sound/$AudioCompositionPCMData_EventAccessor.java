/*
 * Registers AudioCompositionPCMData's event handlers keyed by event name: one entry in the
 * synchrony table, with the main and worker thread tables left empty. The init call runs the same
 * handler when the context already holds the event, so an instance registered after the event
 * still clears its unused PCM cache.
 */
package ly.img.android.pesdk.backend.decoder.sound;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

/**
 * The handler of AudioCompositionPCMData: a removed video drops its cached audio.
 */
public class $AudioCompositionPCMData_EventAccessor implements CallRegistry {
    /**
     * The tables are static and the getters return them directly, so every instance shares them
     * and sees any change.
     */
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    public static Call initCall;

    static {
        // The data argument is cast without a check, so it must be an AudioCompositionPCMData;
        // isRevert is ignored.
        synchronyCalls.put("VideoCompositionSettings.VIDEO_REMOVED", (context, data, isRevert) -> ((AudioCompositionPCMData) data).clearUnusedPcmCache());
        initCall = (context, data, isRevert) -> {
            if (context.hasEvent("VideoCompositionSettings.VIDEO_REMOVED")) {
                ((AudioCompositionPCMData) data).clearUnusedPcmCache();
            }
        };
    }

    @Override
    @NonNull
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @Override
    @NonNull
    public Call getInitCall() {
        return initCall;
    }
}
