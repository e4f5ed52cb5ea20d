package app.toolpanel;

import hm.f_2;
import hm.h_2;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Maps event names to StickerOptionToolPanel calls in three groups. initCall checks each name
 * through context.c and runs the matching call.
 */
public class StickerToolCalls implements f_2 {

  /**
   * Both lambdas cast target. Any target that is not a StickerOptionToolPanel throws
   * ClassCastException.
   */
  public static final h_2.a_2 toolStackUpdate = (context, target) -> ((StickerOptionToolPanel) target).q(context.d(UiStateMenu.class));
  public static final h_2.a_2 toolStackRefresh = (context, target) -> ((StickerOptionToolPanel) target).U(context.d(UiStateMenu.class));

  /**
   * These static maps are filled once and returned as-is by the getters, so a change made through
   * one instance is seen by all.
   */
  public static final TreeMap<String, f_2.a_2> synchronyCalls = new TreeMap<>();

  static {
    // The two layer-touch events go through context.b with 30 and toolStackRefresh. initCall does
    // the same without posting to the main thread.
    synchronyCalls.put("EditorShowState.LAYER_TOUCH_END",
      (f_2.a_2) (context, target, isExecutionDelayed) -> context.b(30, (StickerOptionToolPanel) target, toolStackRefresh));
    synchronyCalls.put("LayerListSettings.RESELECTED_LAYER",
      (f_2.a_2) (context, target, isExecutionDelayed) -> context.b(30, (StickerOptionToolPanel) target, toolStackRefresh));
  }

  public static final TreeMap<String, f_2.a_2> mainThreadCalls = new TreeMap<>();

  static {
    mainThreadCalls.put("HistoryState.HISTORY_CREATED",
      (f_2.a_2) (context, target, isExecutionDelayed) -> ((StickerOptionToolPanel) target).N(context.d(HistoryState.class)));
    // REDO and UNDO must both run N and then h0. initCall keeps this order by posting the N task
    // before the h0 task.
    mainThreadCalls.put("HistoryState.REDO",
      (f_2.a_2) (context, target, isExecutionDelayed) -> {
        StickerOptionToolPanel panel = (StickerOptionToolPanel) target;
        panel.N(context.d(HistoryState.class));
        panel.h0();
      });
    mainThreadCalls.put("HistoryState.UNDO",
      (f_2.a_2) (context, target, isExecutionDelayed) -> {
        StickerOptionToolPanel panel = (StickerOptionToolPanel) target;
        panel.N(context.d(HistoryState.class));
        panel.h0();
      });

    // Both background-removal events lead to the same K() call.
    mainThreadCalls.put("ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED",
            (f_2.a_2) (context, target, isExecutionDelayed) -> ((StickerOptionToolPanel) target).K());
    mainThreadCalls.put("ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED",
            (f_2.a_2) (context, target, isExecutionDelayed) -> ((StickerOptionToolPanel) target).K());

    mainThreadCalls.put("ImageStickerLayerSettings.CONFIG",
      (f_2.a_2) (context, target, isExecutionDelayed) -> ((StickerOptionToolPanel) target).M());
    mainThreadCalls.put("ImageStickerLayerSettings.REMOVE_BACKGROUND",
      (f_2.a_2) (context, target, isExecutionDelayed) -> ((StickerOptionToolPanel) target).L());
    mainThreadCalls.put("ImageStickerLayerSettings.SpriteLayer.COLORIZE_COLOR",
      (f_2.a_2) (context, target, isExecutionDelayed) -> ((StickerOptionToolPanel) target).f0());
    mainThreadCalls.put("ImageStickerLayerSettings.SpriteLayer.SOLID_COLOR",
      (f_2.a_2) (context, target, isExecutionDelayed) -> ((StickerOptionToolPanel) target).f0());
    mainThreadCalls.put("LayerListSettings.LAYER_LIST",
        (f_2.a_2) (context, target, isExecutionDelayed) -> ((StickerOptionToolPanel) target).P());
    mainThreadCalls.put("LayerListSettings.SELECTED_LAYER",
        (f_2.a_2) (context, target, isExecutionDelayed) -> ((StickerOptionToolPanel) target).P());
    mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED",
      (f_2.a_2) (context, target, isExecutionDelayed) -> context.b(30, (StickerOptionToolPanel) target, toolStackUpdate));
  }

  /**
   * No events are handled on the worker thread.
   */
  public static final TreeMap<String, f_2.a_2> workerThreadCalls = new TreeMap<>();

  /**
   * Each matching group is posted as its own main-thread task, in the order checked here. One
   * event can match two groups; REDO, for example, posts two tasks.
   */
  public static f_2.a_2 initCall = (context, target, isExecutionDelayed) -> {
    StickerOptionToolPanel panel = (StickerOptionToolPanel) target;
    if (context.c("ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED")
        || context.c("ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
          panel.K();
        }
      });
    }
    if (context.c("ImageStickerLayerSettings.REMOVE_BACKGROUND")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
          panel.L();
        }
      });
    }
    if (context.c("HistoryState.UNDO") || context.c("HistoryState.REDO")
      || context.c("HistoryState.HISTORY_CREATED")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
          panel.N(context.d(HistoryState.class));
        }
      });
    }
    if (context.c("LayerListSettings.LAYER_LIST") || context.c("LayerListSettings.SELECTED_LAYER")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
          panel.P();
        }
      });
    }
    if (context.c("UiStateMenu.TOOL_STACK_CHANGED")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
          // getToolStackUpdate() returns the same toolStackUpdate used in mainThreadCalls.
          context.b(30, panel, getToolStackUpdate());
        }
      });
    }
    if (context.c("HistoryState.REDO") || context.c("HistoryState.UNDO")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
          panel.h0();
        }
      });
    }
    if (context.c("ImageStickerLayerSettings.CONFIG")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
          panel.M();
        }
      });
    }
    if (context.c("ImageStickerLayerSettings.SpriteLayer.COLORIZE_COLOR")
      || context.c("ImageStickerLayerSettings.SpriteLayer.SOLID_COLOR")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
          panel.f0();
        }
      });
    }
    // This is the only branch run on the calling thread, matching its synchrony registration.
    if (context.c("EditorShowState.LAYER_TOUCH_END")
      || context.c("LayerListSettings.RESELECTED_LAYER")) {
      context.b(30, panel, toolStackRefresh);
    }
  };

  @NonNull
  @Override
  public Map<String, f_2.a_2> getSynchronyCalls() {
    return synchronyCalls;
  }

  @NonNull
  @Override
  public Map<String, f_2.a_2> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @NonNull
  @Override
  public Map<String, f_2.a_2> getWorkerThreadCalls() {
    return workerThreadCalls;
  }

  @NonNull
  @Override
  public f_2.a_2 getInitCall() {
    return initCall;
  }

  public static h_2.a_2 getToolStackUpdate() {
    return toolStackUpdate;
  }
}
