/*
 * Event table for FrameToolPanel with one entry: a main-thread TransformSettings.ASPECT handler
 * that passes the current TransformSettings to onAspectChanged. The synchronous and worker tables
 * stay empty. The init call, dispatchFrameUpdates, replays a pending ASPECT event through
 * FrameAspectTask.
 */
package app.toolpanel;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class FrameToolPanelCalls implements CallRegistry {

    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    /**
     * Not final, so reassigning it changes what getInitCall returns.
     */
    public static       Call                  initCall      = FrameToolPanelCalls::dispatchFrameUpdates;

    static {
        // main thread
        mainThreadCalls.put("TransformSettings.ASPECT",
                (Call) (ctx, panel, mainThread) -> ((FrameToolPanel) panel).onAspectChanged(ctx.getStateModel(TransformSettings.class)));
    }

    /**
     * Ignores mainThread; a context without an ASPECT event does nothing.
     */
    public static void dispatchFrameUpdates(ActionContext ctx, Object panelObj, boolean mainThread) {
        FrameToolPanel panel = (FrameToolPanel) panelObj;

        // The state model is read inside FrameAspectTask.run, so it reflects the settings at run
        // time, not at dispatch.
        if (ctx.hasEvent("TransformSettings.ASPECT")) {
            ThreadUtils.runOnMainThread(new FrameAspectTask(panel, ctx));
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
