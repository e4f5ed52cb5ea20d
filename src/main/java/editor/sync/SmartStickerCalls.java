/*
 * Forwards weather provider updates to a SmartStickerConfig by calling onWeatherProviderUpdate,
 * which takes no data from the context. The live entry is in the synchrony map, and the init
 * replay repeats it when the update event is already recorded; both run on the calling thread. The
 * main-thread and worker maps stay empty.
 */
package editor.sync;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.SmartStickerConfig;

public class SmartStickerCalls implements CallRegistry {
  public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
  public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
  public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();

  static {
    // This is the only key handled. A handler added under another key needs its own hasEvent
    // branch in applyInit to be replayed at init.
    synchronyCalls.put("SmartStickerConfig.WEATHER_PROVIDER_UPDATE", (context, eventSender, changes) -> SmartStickerCalls.applyWeatherUpdate(context, eventSender, changes));

  }

  static {
    initCall = (context, eventSender, changes) -> SmartStickerCalls.applyInit(context, eventSender, changes);
  }

  public static void applyWeatherUpdate(final ActionContext context, final Object eventSender,
      final boolean changes) {
    // Everything this handler needs comes from the sender, which must be a SmartStickerConfig or
    // the cast throws ClassCastException.
    SmartStickerConfig config = (SmartStickerConfig) eventSender;
    config.onWeatherProviderUpdate();
  }

  /**
   * Runs onWeatherProviderUpdate inline, as the synchrony entry does, but only when a weather
   * provider update is already in the context.
   */
  public static void applyInit(final ActionContext context, final Object eventSender, final boolean changes) {
    SmartStickerConfig config = (SmartStickerConfig) eventSender;
    if (context.hasEvent("SmartStickerConfig.WEATHER_PROVIDER_UPDATE")) {
      config.onWeatherProviderUpdate();
    }
  }

  public static Call initCall;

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
