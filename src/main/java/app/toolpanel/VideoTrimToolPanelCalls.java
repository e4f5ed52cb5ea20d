/*
 * Event table for a VideoTrimToolPanel. Its main-thread handlers rebuild the trim slider on source
 * info, refresh the time labels on trim or presentation-time changes, and update the play button
 * when the video starts or stops. The synchronous and worker tables stay empty. The init call,
 * dispatchTrimUpdates, replays pending events by queuing one main-thread task per group.
 */
package app.toolpanel;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class VideoTrimToolPanelCalls implements CallRegistry {

    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    /**
     * Not final, so reassigning it changes what getInitCall returns.
     */
    public static       Call                  initCall     = VideoTrimToolPanelCalls::dispatchTrimUpdates;

    static {
        // main thread
        mainThreadCalls.put("LoadState.SOURCE_INFO",
                (Call) (ctx, panel, mainThread) -> ((VideoTrimToolPanel) panel).refreshTrimSlider());

        // START_TIME, END_TIME and PRESENTATION_TIME all share the same call to updateTimeLabels.
        mainThreadCalls.put("TrimSettings.END_TIME",
                (Call) (ctx, panel, mainThread) -> ((VideoTrimToolPanel) panel).updateTimeLabels());
        mainThreadCalls.put("TrimSettings.START_TIME",
                (Call) (ctx, panel, mainThread) -> ((VideoTrimToolPanel) panel).updateTimeLabels());

        mainThreadCalls.put("VideoState.PRESENTATION_TIME",
                (Call) (ctx, panel, mainThread) -> ((VideoTrimToolPanel) panel).updateTimeLabels());

        mainThreadCalls.put("VideoState.VIDEO_START",
                (Call) (ctx, panel, mainThread) -> ((VideoTrimToolPanel) panel).updatePlayButtonState());
        mainThreadCalls.put("VideoState.VIDEO_STOP",
                (Call) (ctx, panel, mainThread) -> ((VideoTrimToolPanel) panel).updatePlayButtonState());
    }

    /**
     * Has no branch for LoadState.SOURCE_INFO, so a pending source-info event is not replayed, and
     * refreshTrimSlider runs only from the table entry.
     */
    public static void dispatchTrimUpdates(ActionContext ctx, Object panelObj, boolean mainThread) {
        VideoTrimToolPanel panel = (VideoTrimToolPanel) panelObj;

        // Start and stop share one task, so updatePlayButtonState runs once even if both events
        // are pending.
        if (ctx.hasEvent("VideoState.VIDEO_START") || ctx.hasEvent("VideoState.VIDEO_STOP")) {
            ThreadUtils.runOnMainThread(new VideoTrimRangeTask(panel));
        }

        // The three time events collapse into one check, so a context holding both START_TIME and
        // END_TIME still queues one VideoTrimTimeTask.
        if (ctx.hasEvent("VideoState.PRESENTATION_TIME") || ctx.hasEvent("TrimSettings.START_TIME") || ctx
                .hasEvent("TrimSettings.END_TIME")) {
            ThreadUtils.runOnMainThread(new VideoTrimTimeTask(panel));
        }
    }

    @NonNull
    @Override
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @NonNull
    @Override
    public Call getInitCall() {
        return initCall;
    }
}
