/*
 * Refits a FrameSettings frame when the transform aspect changes. The single synchrony entry and
 * the init replay both read TransformSettings and AssetConfig from the context and hand them to
 * updateFrameForAspect on the calling thread. The main-thread and worker maps stay empty, so this
 * registry posts no work to another thread.
 */
package editor.sync;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;

public class FrameSettingsCalls implements CallRegistry {
  public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
  public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
  public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();

  static {
    synchronyCalls.put("TransformSettings.ASPECT", (context, eventSender, changes) -> FrameSettingsCalls.applyAspect(context, eventSender, changes));

  }

  static {
    // Runs textually before the initCall declaration. Because that declaration has no initializer,
    // this value stays in place.
    initCall = (context, eventSender, changes) -> FrameSettingsCalls.applyInit(context, eventSender, changes);
  }

  public static void applyAspect(final ActionContext context, final Object eventSender, final boolean changes) {
    FrameSettings settings = (FrameSettings) eventSender;
    TransformSettings transformSettings = context.getStateModel(TransformSettings.class);
    AssetConfig assetConfig = context.getStateModel(AssetConfig.class);
    settings.updateFrameForAspect(transformSettings, assetConfig);
  }

  public static void applyInit(final ActionContext context, final Object eventSender, final boolean changes) {
    FrameSettings settings = (FrameSettings) eventSender;
    // With no recorded ASPECT event the init call does nothing and neither model is read. With
    // one, it does the same work as applyAspect.
    if (context.hasEvent("TransformSettings.ASPECT")) {
      TransformSettings transformSettings = context.getStateModel(TransformSettings.class);
      AssetConfig assetConfig = context.getStateModel(AssetConfig.class);
      settings.updateFrameForAspect(transformSettings, assetConfig);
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
