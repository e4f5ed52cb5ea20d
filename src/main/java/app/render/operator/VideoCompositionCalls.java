package app.render.operator;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation;

/**
 * Routes video, export, load and composition events to RoxVideoCompositionOperation. Most go
 * through the synchronous map, three go through the worker map, and the main-thread map stays
 * empty.
 */
public class VideoCompositionCalls implements CallRegistry {
    /**
     * Reached only through schedule in after_export_shedule, never directly from an event.
     */
    public static final ActionContext.SimpleCall exportSaveCall = new ActionContext.SimpleCall() {
        @Override
        public void call(ActionContext aW, Object aH) {
            refresh_composition(aW, aH);
        }

    };
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<String, Call>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<String, Call>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<String, Call>();
    /**
     * Init only checks LoadSettings.SOURCE. None of the other mapped events has an init-time
     * counterpart.
     */
    public static Call initCall = new Call() {
        @Override
        public void call(ActionContext aW, Object aH, boolean aX) {
            on_source_setting_check(aW, aH, aX);
        }

    };

    static {
        synchronyCalls.put("VideoState.REQUEST_NEXT_FRAME", new Call() {
            @Override
            public void call(ActionContext aW, Object aH, boolean aX) {
                on_next_frame_request(aW, aH, aX);
            }

        });

        synchronyCalls.put("EditorSaveState.EXPORT_START", new Call() {
            @Override
            public void call(ActionContext aW, Object aH, boolean aX) {
                on_export_start(aW, aH, aX);
            }

        });

        // EXPORT_DONE has an entry both here and in the worker map below. Renaming the event needs
        // both entries changed.
        synchronyCalls.put("EditorSaveState.EXPORT_DONE", new Call() {
            @Override
            public void call(ActionContext aW, Object aH, boolean aX) {
                on_export_done(aW, aH, aX);
            }

        });

        synchronyCalls.put("LoadSettings.SOURCE", new Call() {
            @Override
            public void call(ActionContext aW, Object aH, boolean aX) {
                on_source_load(aW, aH, aX);
            }

        });

        synchronyCalls.put("VideoState.VIDEO_START", new Call() {
            @Override
            public void call(ActionContext aW, Object aH, boolean aX) {
                on_video_start(aW, aH, aX);
            }

        });

        synchronyCalls.put("VideoState.VIDEO_STOP", new Call() {
            @Override
            public void call(ActionContext aW, Object aH, boolean aX) {
                on_video_stop(aW, aH, aX);
            }

        });

        synchronyCalls.put("VideoState.SEEK_START", new Call() {
            @Override
            public void call(ActionContext aW, Object aH, boolean aX) {
                on_seek_start(aW, aH, aX);
            }

        });

        synchronyCalls.put("VideoState.SEEK_STOP", new Call() {
            @Override
            public void call(ActionContext aW, Object aH, boolean aX) {
                on_seek_stop(aW, aH, aX);
            }

        });

        // The worker entry does not act at once. It schedules exportSaveCall for later.
        workerThreadCalls.put("EditorSaveState.EXPORT_DONE", new Call() {
            @Override
            public void call(ActionContext aW, Object aH, boolean aX) {
                after_export_shedule(aW, aH, aX);
            }

        });

        workerThreadCalls.put("EditorShowState.RESUME", new Call() {
            @Override
            public void call(ActionContext aW, Object aH, boolean aX) {
                on_resume_call(aW, aH, aX);
            }

        });

        workerThreadCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", new Call() {
            @Override
            public void call(ActionContext aW, Object aH, boolean aX) {
                onVideoListChanged(aW, aH, aX);
            }

        });

    }

    public static void refresh_composition(ActionContext context, Object aH) {
        RoxVideoCompositionOperation operation = (RoxVideoCompositionOperation) aH;
        operation.onExportDone();
    }

    /**
     * Makes the same onSourceChanged call as on_source_load, so a source already present at init is treated like
     * a later load event.
     */
    public static void on_source_setting_check(ActionContext aW, Object aH, boolean aX) {
        RoxVideoCompositionOperation operation = (RoxVideoCompositionOperation) aH;

        if (aW.hasEvent("LoadSettings.SOURCE")) {
            operation.onSourceChanged();
        }
    }

    public static void on_next_frame_request(ActionContext context, Object aH, boolean aX) {
        RoxVideoCompositionOperation anyOperation = (RoxVideoCompositionOperation) aH;
        anyOperation.onRequestNextFrame();
    }

    /**
     * Starts with the same resetPlayback call used for video start, stop and seek, then calls onExportStart. Keep resetPlayback first.
     */
    public static void on_export_start(ActionContext context, Object aH, boolean aX) {
        RoxVideoCompositionOperation anyOperation = (RoxVideoCompositionOperation) aH;
        anyOperation.resetPlayback();
        anyOperation.onExportStart();
    }

    /**
     * Export done only makes the resetPlayback call. The worker handler for the same event adds the delayed
     * refresh.
     */
    public static void on_export_done(ActionContext context, Object aH, boolean aX) {
        RoxVideoCompositionOperation anyOperation = (RoxVideoCompositionOperation) aH;
        anyOperation.resetPlayback();
    }

    public static void on_source_load(ActionContext context, Object aH, boolean aX) {
        RoxVideoCompositionOperation anyOperation = (RoxVideoCompositionOperation) aH;
        anyOperation.onSourceChanged();
    }

    /**
     * Video start, video stop, seek start and seek stop all end in the same resetPlayback call and differ only
     * by event.
     */
    public static void on_video_start(ActionContext context, Object aH, boolean aX) {
        RoxVideoCompositionOperation anyOperation = (RoxVideoCompositionOperation) aH;
        anyOperation.resetPlayback();
    }

    public static void on_video_stop(ActionContext context, Object aH, boolean aX) {
        RoxVideoCompositionOperation anyOperation = (RoxVideoCompositionOperation) aH;
        anyOperation.resetPlayback();
    }

    public static void on_seek_start(ActionContext context, Object aH, boolean aX) {
        RoxVideoCompositionOperation anyOperation = (RoxVideoCompositionOperation) aH;
        anyOperation.resetPlayback();
    }

    public static void on_seek_stop(ActionContext context, Object aH, boolean aX) {
        RoxVideoCompositionOperation anyOperation = (RoxVideoCompositionOperation) aH;
        anyOperation.resetPlayback();
    }

    /**
     * The cast happens before scheduling, so a wrong target type fails at once, not when the delay
     * ends.
     */
    public static void after_export_shedule(ActionContext aW, Object aH, boolean aX) {

        // Passes a delay of 1000 to schedule, after which exportSaveCall runs onExportDone on the operation.
        // The unit is milliseconds.
        aW.callDelayed(1000, (RoxVideoCompositionOperation) aH, exportSaveCall);
    }

    /**
     * Reached only from the worker map on EditorShowState.RESUME.
     */
    public static void on_resume_call(ActionContext context, Object aH, boolean aX) {
        RoxVideoCompositionOperation anyOperation = (RoxVideoCompositionOperation) aH;
        anyOperation.resumeAudioOnShow();
    }

    /**
     * Reached only from the worker map. aX is ignored.
     */
    public static void onVideoListChanged(ActionContext context, Object aH, boolean aX) {
        RoxVideoCompositionOperation anyOperation = (RoxVideoCompositionOperation) aH;
        anyOperation.onVideoListChanged();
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
