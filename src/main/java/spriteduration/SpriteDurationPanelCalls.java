/*
 * Maps event names to SpriteDurationToolPanel handlers: the registry exposes one map per execution
 * kind plus an init call. Video start and stop are in both the synchrony map and the main-thread
 * map, so each of them runs both the play-state handler and the menu handler. The maps are static
 * and shared by every instance.
 */
package spriteduration;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * The handlers of SpriteDurationToolPanel. A timing change stores a history step 100 ms later, not for reverts and not at registration.
 */
public class SpriteDurationPanelCalls implements CallRegistry {
    /**
     * TreeMap keeps the events sorted by name; putting an event again replaces its handler.
     */
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    public static Call initCall;

    /**
     * Casts the target, so it must be a SpriteDurationToolPanel, as for every handler here.
     */
    public static final ActionContext.SimpleCall saveCall = (context, panel) -> ((SpriteDurationToolPanel) panel).onSettingsChangedEvents();

    static {
        // Each of these events refreshes the menu from the current HistoryState.
        for (String event : new String[]{"HistoryState.UNDO", "HistoryState.REDO", "HistoryState.HISTORY_CREATED", "VideoState.VIDEO_START", "VideoState.VIDEO_STOP"}) {
            mainThreadCalls.put(event, (context, panel, isRevert) -> ((SpriteDurationToolPanel) panel).onMenuChanged(context.getStateModel(HistoryState.class)));
        }
        synchronyCalls.put("VideoState.VIDEO_START", (context, panel, isRevert) -> ((SpriteDurationToolPanel) panel).onPlayStateChanged());
        synchronyCalls.put("VideoState.VIDEO_STOP", (context, panel, isRevert) -> ((SpriteDurationToolPanel) panel).onPlayStateChanged());
        for (String event : new String[]{"SpriteLayer.START_TIME", "SpriteLayer.END_TIME", "TrimSettings.START_TIME", "TrimSettings.END_TIME", "VideoCompositionSettings.VIDEO_START_TIME", "VideoCompositionSettings.VIDEO_LIST_CHANGED"}) {
            synchronyCalls.put(event, (context, panel, isRevert) -> {
                // No save is scheduled for a revert, so a revert does not add a history step of
                // its own.
                if (!isRevert) {
                    context.callDelayed(100, panel, saveCall);
                }
            });
        }
        // Runs when the panel is registered, with the events already seen.
        initCall = SpriteDurationPanelCalls::replay;
    }

    /**
     * Runs the handlers of the events already seen; the timing handler is not replayed.
     */
    public static void replay(ActionContext context, Object target, boolean isRevert) {
        SpriteDurationToolPanel panel = (SpriteDurationToolPanel) target;
        // Either play event alone is enough, since both lead to the same handler.
        boolean play = context.hasEvent("VideoState.VIDEO_START") || context.hasEvent("VideoState.VIDEO_STOP");
        if (play) {
            panel.onPlayStateChanged();
        }
        // onPlayStateChanged runs on the calling thread and onMenuChanged is posted to the main
        // thread, matching the maps these handlers sit in; play events also refresh the menu, as
        // they do in mainThreadCalls.
        if (play || context.hasEvent("HistoryState.UNDO") || context.hasEvent("HistoryState.REDO") || context.hasEvent("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(() -> panel.onMenuChanged(context.getStateModel(HistoryState.class)));
        }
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
