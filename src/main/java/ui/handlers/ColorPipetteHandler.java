/*
 * Registers how a ColorViewHolder reacts to two named events. Each key in mainThreadCalls maps to
 * a Call that casts the holder and invokes the matching update method. initCall checks the
 * ActionContext for the same events and posts one task per event to the main thread. The getters
 * hand out static maps, so every instance exposes the same registrations.
 */
package ui.handlers;

import events.CallRegistry;
import events.ActionContext;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;
import ly.img.android.pesdk.utils.ThreadUtils;

/** Handler for the ColorViewHolder. On changes the content of the holder will be updated. */
public class ColorPipetteHandler implements CallRegistry {
    /** Main-thread task for position changes. */
    public static class PositionUpdateTask extends ThreadUtils.MainThreadRunnable {
        public final ColorViewHolder holder;

        public PositionUpdateTask(ColorViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void run() {
            holder.onPositionChanged();
        }
    }

    /** Main-thread task for color value changes. */
    public static class ColorValueUpdateTask extends ThreadUtils.MainThreadRunnable {
        public final ColorViewHolder holder;

        public ColorValueUpdateTask(ColorViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void run() {
            holder.onColorValueChanged();
        }
    }

    /**
     * Static and shared by all instances; this class puts nothing here, so no event is handled
     * synchronously.
     */
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();

    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();

    static {
        // Keys must match the event names checked in onInit exactly; the target methods ignore the
        // context and changed arguments.
        mainThreadCalls.put("ColorPipetteState.POSITION", (context, holder, changed) -> ColorPipetteHandler.onPositionChanged(context, holder, changed));

        mainThreadCalls.put("ColorPipetteState.SMOOTH_COLOR", (context, holder, changed) -> ColorPipetteHandler.onColorValueChanged(context, holder, changed));

    }

    /**
     * Throws ClassCastException if the holder is not a ColorViewHolder.
     */
    public static void onPositionChanged(ActionContext context, Object holder, boolean changed) {
        ((ColorViewHolder) holder).onPositionChanged();
    }

    public static void onColorValueChanged(ActionContext context, Object holder, boolean changed) {
        ((ColorViewHolder) holder).onColorValueChanged();
    }

    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();

    public static Call initCall;

    static {

        initCall = (context, holder, first) -> ColorPipetteHandler.onInit(context, holder, first);

    }

    /**
     * Unlike the mainThreadCalls entries, which call the holder directly, this path posts a new
     * task per event through ThreadUtils.runOnMainThread; when both events are present, the
     * position task is posted before the color task.
     */
    public static void onInit(ActionContext context, Object holder, boolean first) {
        ColorViewHolder colorHolder = (ColorViewHolder) holder;
        if (context.hasEvent("ColorPipetteState.POSITION")) {
            ThreadUtils.runOnMainThread(new ColorPipetteHandler.PositionUpdateTask(colorHolder));
        }

        if (context.hasEvent("ColorPipetteState.SMOOTH_COLOR")) {
            ThreadUtils.runOnMainThread(new ColorPipetteHandler.ColorValueUpdateTask(colorHolder));
        }

    }

    @Override
    public @NonNull Call getInitCall() {
        return initCall;
    }

    @Override
    public @NonNull Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    public @NonNull Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    public @NonNull Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
