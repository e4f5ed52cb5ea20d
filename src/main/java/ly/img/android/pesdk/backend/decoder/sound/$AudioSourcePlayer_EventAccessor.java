package ly.img.android.pesdk.backend.decoder.sound;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import events.CallRegistry;

/**
 * Routes the mute and editor show events to an AudioSourcePlayer, on the dispatching thread. None
 * of them is replayed at registration.
 */
public class $AudioSourcePlayer_EventAccessor implements CallRegistry {
  public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
  public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
  public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
  public static final Call initCall = (context, target, isRevert) -> { };

  static {
    synchronyCalls.put("TrimSettings.MUTE_STATE", (context, target, isRevert) -> ((AudioSourcePlayer) target).onMuteChange());
    synchronyCalls.put("EditorShowState.PAUSE", (context, target, isRevert) -> ((AudioSourcePlayer) target).onAppPause());
    synchronyCalls.put("EditorShowState.RESUME", (context, target, isRevert) -> ((AudioSourcePlayer) target).onAppResume());
    synchronyCalls.put("EditorShowState.SHUTDOWN", (context, target, isRevert) -> ((AudioSourcePlayer) target).onAppStop());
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
