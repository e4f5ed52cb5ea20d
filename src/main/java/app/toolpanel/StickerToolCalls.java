/*
 * Tells the event system how a StickerOptionToolPanel reacts to state events. Three static maps
 * key event names to calls, split by where they run: synchrony, main thread and worker thread, and
 * the worker map stays empty. Most entries call one panel update method directly. The tool-stack
 * and layer-touch events instead go through context.callDelayed with the shared SimpleCall fields.
 * initCall covers the same events for a context that already holds them, grouping related names so
 * each panel method runs at most once.
 */
package app.toolpanel;

import events.CallRegistry;
import events.ActionContext;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Maps event names to StickerOptionToolPanel calls in three groups. initCall checks each name
 * through context.hasEvent and runs the matching call.
 */
public class StickerToolCalls implements CallRegistry {

  /**
   * Passes the context's UiStateMenu model to updateQuickListVisibility. It is scheduled with
   * callDelayed for TOOL_STACK_CHANGED, both from the map entry and from initCall.
   */
  public static final ActionContext.SimpleCall toolStackUpdate = (context, target) -> ((StickerOptionToolPanel) target).updateQuickListVisibility(context.getStateModel(UiStateMenu.class));
  /**
   * Passes the UiStateMenu model to onLayerTouchEnd. It is shared by both layer-touch events in
   * the synchrony map and in initCall.
   */
  public static final ActionContext.SimpleCall toolStackRefresh = (context, target) -> ((StickerOptionToolPanel) target).onLayerTouchEnd(context.getStateModel(UiStateMenu.class));

  /**
   * Keys are event names. A second put with the same name would replace the earlier call, so each
   * event has exactly one call per map.
   */
  public static final TreeMap<String, CallRegistry.Call> synchronyCalls = new TreeMap<>();

  static {
    // The two layer-touch events go through context.callDelayed with 30 and toolStackRefresh. initCall does
    // the same without posting to the main thread.
    synchronyCalls.put("EditorShowState.LAYER_TOUCH_END",
      (CallRegistry.Call) (context, target, isExecutionDelayed) -> context.callDelayed(30, (StickerOptionToolPanel) target, toolStackRefresh));
    synchronyCalls.put("LayerListSettings.RESELECTED_LAYER",
      (CallRegistry.Call) (context, target, isExecutionDelayed) -> context.callDelayed(30, (StickerOptionToolPanel) target, toolStackRefresh));
  }

  public static final TreeMap<String, CallRegistry.Call> mainThreadCalls = new TreeMap<>();

  static {
    // HISTORY_CREATED only refreshes the quick options. Unlike UNDO and REDO, it does not animate
    // the seek bar.
    mainThreadCalls.put("HistoryState.HISTORY_CREATED",
      (CallRegistry.Call) (context, target, isExecutionDelayed) -> ((StickerOptionToolPanel) target).updateQuickOptionsForHistory(context.getStateModel(HistoryState.class)));
    // REDO and UNDO must both run updateQuickOptionsForHistory and then animateSeekBar. initCall keeps
    // this order by posting the updateQuickOptionsForHistory task before the animateSeekBar task.
    mainThreadCalls.put("HistoryState.REDO",
      (CallRegistry.Call) (context, target, isExecutionDelayed) -> {
        StickerOptionToolPanel panel = (StickerOptionToolPanel) target;
        panel.updateQuickOptionsForHistory(context.getStateModel(HistoryState.class));
        panel.animateSeekBar();
      });
    mainThreadCalls.put("HistoryState.UNDO",
      (CallRegistry.Call) (context, target, isExecutionDelayed) -> {
        StickerOptionToolPanel panel = (StickerOptionToolPanel) target;
        panel.updateQuickOptionsForHistory(context.getStateModel(HistoryState.class));
        panel.animateSeekBar();
      });

    // Both background-removal events lead to the same updateBackgroundRemovalOption() call.
    mainThreadCalls.put("ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED",
            (CallRegistry.Call) (context, target, isExecutionDelayed) -> ((StickerOptionToolPanel) target).updateBackgroundRemovalOption());
    mainThreadCalls.put("ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED",
            (CallRegistry.Call) (context, target, isExecutionDelayed) -> ((StickerOptionToolPanel) target).updateBackgroundRemovalOption());

    mainThreadCalls.put("ImageStickerLayerSettings.CONFIG",
      (CallRegistry.Call) (context, target, isExecutionDelayed) -> ((StickerOptionToolPanel) target).onConfigChanged());
    mainThreadCalls.put("ImageStickerLayerSettings.REMOVE_BACKGROUND",
      (CallRegistry.Call) (context, target, isExecutionDelayed) -> ((StickerOptionToolPanel) target).updateRemoveBackgroundOption());
    // Colorize and solid color changes share updateColorOptions().
    mainThreadCalls.put("ImageStickerLayerSettings.SpriteLayer.COLORIZE_COLOR",
      (CallRegistry.Call) (context, target, isExecutionDelayed) -> ((StickerOptionToolPanel) target).updateColorOptions());
    mainThreadCalls.put("ImageStickerLayerSettings.SpriteLayer.SOLID_COLOR",
      (CallRegistry.Call) (context, target, isExecutionDelayed) -> ((StickerOptionToolPanel) target).updateColorOptions());
    // Both a change of the layer list and a new selection refresh the quick layer options.
    mainThreadCalls.put("LayerListSettings.LAYER_LIST",
        (CallRegistry.Call) (context, target, isExecutionDelayed) -> ((StickerOptionToolPanel) target).updateQuickLayerOptions());
    mainThreadCalls.put("LayerListSettings.SELECTED_LAYER",
        (CallRegistry.Call) (context, target, isExecutionDelayed) -> ((StickerOptionToolPanel) target).updateQuickLayerOptions());
    // Schedules toolStackUpdate through callDelayed directly, with delay argument 30. initCall
    // wraps this same callDelayed in a runOnMainThread task.
    mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED",
      (CallRegistry.Call) (context, target, isExecutionDelayed) -> context.callDelayed(30, (StickerOptionToolPanel) target, toolStackUpdate));
  }

  /**
   * No sticker panel call is registered here, so getWorkerThreadCalls() returns an empty map.
   */
  public static final TreeMap<String, CallRegistry.Call> workerThreadCalls = new TreeMap<>();

  /**
   * Checks events in a fixed order and wraps each matched panel update in its own runOnMainThread
   * task. A context holding both UNDO and REDO still gets one updateQuickOptionsForHistory and one
   * animateSeekBar. The mainThreadCalls entries would instead run both methods once per event, so
   * twice each.
   */
  public static CallRegistry.Call initCall = (context, target, isExecutionDelayed) -> {
    StickerOptionToolPanel panel = (StickerOptionToolPanel) target;
    // Either background-removal event, or both together, yields a single
    // updateBackgroundRemovalOption() task.
    if (context.hasEvent("ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED")
        || context.hasEvent("ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
          panel.updateBackgroundRemovalOption();
        }
      });
    }
    if (context.hasEvent("ImageStickerLayerSettings.REMOVE_BACKGROUND")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
          panel.updateRemoveBackgroundOption();
        }
      });
    }
    // Any of the three history events leads to a single history refresh. The seek bar animation is
    // checked separately further down, for UNDO and REDO only.
    if (context.hasEvent("HistoryState.UNDO") || context.hasEvent("HistoryState.REDO")
      || context.hasEvent("HistoryState.HISTORY_CREATED")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
          panel.updateQuickOptionsForHistory(context.getStateModel(HistoryState.class));
        }
      });
    }
    if (context.hasEvent("LayerListSettings.LAYER_LIST") || context.hasEvent("LayerListSettings.SELECTED_LAYER")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
          panel.updateQuickLayerOptions();
        }
      });
    }
    // getToolStackUpdate() returns the same toolStackUpdate field that the TOOL_STACK_CHANGED map
    // entry uses.
    if (context.hasEvent("UiStateMenu.TOOL_STACK_CHANGED")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
          context.callDelayed(30, panel, getToolStackUpdate());
        }
      });
    }
    if (context.hasEvent("HistoryState.REDO") || context.hasEvent("HistoryState.UNDO")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
          panel.animateSeekBar();
        }
      });
    }
    // Handled like the mainThreadCalls entry: onConfigChanged() runs inside a main-thread task.
    if (context.hasEvent("ImageStickerLayerSettings.CONFIG")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
          panel.onConfigChanged();
        }
      });
    }
    if (context.hasEvent("ImageStickerLayerSettings.SpriteLayer.COLORIZE_COLOR")
      || context.hasEvent("ImageStickerLayerSettings.SpriteLayer.SOLID_COLOR")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
          panel.updateColorOptions();
        }
      });
    }
    if (context.hasEvent("EditorShowState.LAYER_TOUCH_END")
      || context.hasEvent("LayerListSettings.RESELECTED_LAYER")) {
      context.callDelayed(30, panel, toolStackRefresh);
    }
  };

  /**
   * The returned map is the live static TreeMap, so a change made through it affects every
   * StickerToolCalls instance.
   */
  @NonNull
  @Override
  public Map<String, CallRegistry.Call> getSynchronyCalls() {
    return synchronyCalls;
  }

  @NonNull
  @Override
  public Map<String, CallRegistry.Call> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @NonNull
  @Override
  public Map<String, CallRegistry.Call> getWorkerThreadCalls() {
    return workerThreadCalls;
  }

  @NonNull
  @Override
  public CallRegistry.Call getInitCall() {
    return initCall;
  }

  /**
   * Static accessor for toolStackUpdate. initCall's main-thread task reads the call through this
   * method.
   */
  public static ActionContext.SimpleCall getToolStackUpdate() {
    return toolStackUpdate;
  }
}
