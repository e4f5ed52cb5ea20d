package app.toolpanel;

import hm.f_2;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.ui.panels.ObviLixLayoutToolPanel;

/**
 * Only CONFIG is handled. It is registered as a synchrony call, and both the main-thread and
 * worker-thread maps stay empty.
 */
public class ObviLixCalls implements f_2 {

    public static final TreeMap<String, f_2.a_2> synchronyCalls = new TreeMap<>();

    static {
        synchronyCalls.put("ObviLixLayerSettings.CONFIG",
                (f_2.a_2) (context, target, isExecutionDelayed) -> ((ObviLixLayoutToolPanel) target).setSelection());
    }

    public static final TreeMap<String, f_2.a_2> mainThreadCalls = new TreeMap<>();

    public static final TreeMap<String, f_2.a_2> workerThreadCalls = new TreeMap<>();

    /**
     * Mirrors the synchrony entry: setSelection() runs directly on the calling thread and is not
     * posted to the main thread.
     */
    public static f_2.a_2 initCall = (context, target, isExecutionDelayed) -> {
        ObviLixLayoutToolPanel panel = (ObviLixLayoutToolPanel) target;
        if (context.c("ObviLixLayerSettings.CONFIG")) {
            panel.setSelection();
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
}
