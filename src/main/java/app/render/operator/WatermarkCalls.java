/*
 * Passes four watermark setting changes to a watermark operation. Image, size, alignment and inset
 * each have a synchrony entry: image and size call their own change methods, while alignment and
 * inset share onInsetOrAlignmentChanged. The init call only casts the target, so settings already
 * present at init trigger none of these methods. No handler reads isRevert, and the main thread
 * and worker maps stay empty.
 */
package app.render.operator;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.operator.rox.RoxWatermarkOperation;

public class WatermarkCalls implements CallRegistry {
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<String, Call>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<String, Call>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<String, Call>();
    public static Call initCall = new Call() {
        @Override
        public void call(ActionContext context, Object target, boolean isRevert) {
            ignore_init(context, target, isRevert);
        }

    };

    static {
        // Despite the flag_ prefix, none of these four handlers calls flagAsDirty. Each calls a
        // specific change method on the operation.
        synchronyCalls.put("WatermarkSettings.IMAGE", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                flag_image_dirty(context, target, isRevert);
            }

        });

        synchronyCalls.put("WatermarkSettings.SIZE", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                flag_size_dirty(context, target, isRevert);
            }

        });

        synchronyCalls.put("WatermarkSettings.ALIGNMENT", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                flag_alignment_dirty(context, target, isRevert);
            }

        });

        synchronyCalls.put("WatermarkSettings.INSET", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                flag_inset_dirty(context, target, isRevert);
            }

        });

    }

    /**
     * isRevert is ignored by all four handlers.
     */
    public static void flag_image_dirty(ActionContext context, Object target, boolean isRevert) {
        RoxWatermarkOperation anyOperation = (RoxWatermarkOperation) target;
        // Only the image handler reaches onImageChanged. Size, alignment and inset changes never
        // call it.
        anyOperation.onImageChanged();
    }

    public static void flag_size_dirty(ActionContext context, Object target, boolean isRevert) {
        RoxWatermarkOperation anyOperation = (RoxWatermarkOperation) target;
        // Size has its own method, separate from the inset and alignment pair, so a size change
        // does not run onInsetOrAlignmentChanged.
        anyOperation.onSizeChanged();
    }

    public static void flag_alignment_dirty(ActionContext context, Object target, boolean isRevert) {
        RoxWatermarkOperation anyOperation = (RoxWatermarkOperation) target;
        anyOperation.onInsetOrAlignmentChanged();
    }

    /**
     * Ends in the same onInsetOrAlignmentChanged call as alignment. A change to one of the two handlers should be checked
     * against the other.
     */
    public static void flag_inset_dirty(ActionContext context, Object target, boolean isRevert) {
        RoxWatermarkOperation anyOperation = (RoxWatermarkOperation) target;
        anyOperation.onInsetOrAlignmentChanged();
    }

    public static void ignore_init(ActionContext context, Object target, boolean isRevert) {
        // The cast is the only work done here, so a target of another type still throws
        // ClassCastException at init even though nothing else happens.
        RoxWatermarkOperation anyOperation = (RoxWatermarkOperation) target;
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
        // Returns the shared static map itself, so all instances expose the same four entries.
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
