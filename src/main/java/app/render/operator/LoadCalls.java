package app.render.operator;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation;

/**
 * Reacts only to image rect changes, and only through the worker map. The synchronous and
 * main-thread maps are empty.
 */
public class LoadCalls implements CallRegistry {
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<String, Call>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<String, Call>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<String, Call>();
    /**
     * Init does nothing beyond the cast. A rect already present at init does not trigger loadSource.
     */
    public static Call initCall = new Call() {
        @Override
        public void call(ActionContext context, Object target, boolean isRevert) {
            ignore_init(context, target, isRevert);
        }

    };

    static {
        workerThreadCalls.put("EditorShowState.IMAGE_RECT", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                on_image_rect_changed(context, target, isRevert);
            }

        });

    }

    /**
     * The cast runs before the isRevert test, so a wrong target type fails even when isRevert is
     * true.
     */
    public static void on_image_rect_changed(ActionContext context, Object target, boolean isRevert) {
        RoxLoadOperation anyOperation = (RoxLoadOperation) target;
        // Returns early when isRevert is true, so loadSource runs only for calls with isRevert
        // false.
        if (isRevert) return;
        anyOperation.loadSource();
    }

    public static void ignore_init(ActionContext context, Object target, boolean isRevert) {
        RoxLoadOperation anyOperation = (RoxLoadOperation) target;
    }

    @Override
    @NonNull
    public Call getInitCall() {
        return initCall;
    }

    @Override
    @NonNull
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
