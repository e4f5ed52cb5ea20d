package ly.img.android.pesdk.backend.decoder.sound;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import events.CallRegistry;

/**
 * Clears the PCM caches of an AudioCompositionPCMData when a video leaves the composition, also at
 * registration when that already happened.
 */
public class $AudioCompositionPCMData_EventAccessor implements CallRegistry {
  public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
  public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
  public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
  public static final Call initCall = (context, target, isRevert) -> {
    if (context.hasEvent("VideoCompositionSettings.VIDEO_REMOVED")) {
      ((AudioCompositionPCMData) target).clearUnusedPcmCache();
    }
  };

  static {
    synchronyCalls.put("VideoCompositionSettings.VIDEO_REMOVED", (context, target, isRevert) -> ((AudioCompositionPCMData) target).clearUnusedPcmCache());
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
