/*
 * Wires AudioSourcePlayer to four events, all in the synchrony table: the trim mute state and the
 * editor's pause, resume and shutdown. The main and worker thread tables stay empty. The getters
 * hand out the static tables themselves, shared by every instance.
 */
package ly.img.android.pesdk.backend.decoder.sound;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

/**
 * The handlers of AudioSourcePlayer. None of them is replayed at registration.
 */
public class $AudioSourcePlayer_EventAccessor implements CallRegistry {
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    public static Call initCall;

    static {
        // Each handler casts its target to AudioSourcePlayer without a check and ignores isRevert;
        // the TreeMap keeps the event names sorted.
        synchronyCalls.put("TrimSettings.MUTE_STATE", (context, player, isRevert) -> ((AudioSourcePlayer) player).onMuteChange());
        synchronyCalls.put("EditorShowState.PAUSE", (context, player, isRevert) -> ((AudioSourcePlayer) player).onAppPause());
        synchronyCalls.put("EditorShowState.RESUME", (context, player, isRevert) -> ((AudioSourcePlayer) player).onAppResume());
        synchronyCalls.put("EditorShowState.SHUTDOWN", (context, player, isRevert) -> ((AudioSourcePlayer) player).onAppStop());
        // An empty init call, so an event that happened before registration triggers nothing.
        initCall = (context, player, isRevert) -> {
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
