/*
 * Routes playback, export, source and resume events to a video composition operation. Eight
 * synchrony entries cover frame requests, export start and done, source loads, and video start,
 * stop and seek, and most of them end in resetPlayback. Three worker entries handle a delayed
 * post-export refresh, resume and video list changes. Export done is registered in both maps: the
 * synchrony handler resets playback, and the worker handler schedules exportSaveCall to run
 * onExportDone after a delay of 1000. The init call reacts only to a source already in the
 * context, and no handler reads isRevert.
 */
package app.render.operator;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation;

public class VideoCompositionCalls implements CallRegistry {
    /**
     * Two-argument callback scheduled only by after_export_shedule. It runs refresh_composition on
     * whatever operation was passed to callDelayed.
     */
    public static final ActionContext.SimpleCall exportSaveCall = new ActionContext.SimpleCall() {
        @Override
        public void call(ActionContext context, Object target) {
            refresh_composition(context, target);
        }

    };
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<String, Call>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<String, Call>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<String, Call>();
    /**
     * Runs on_source_setting_check, which looks at just one event, so playback, export and resume
     * events present at init get no call.
     */
    public static Call initCall = new Call() {
        @Override
        public void call(ActionContext context, Object target, boolean isRevert) {
            on_source_setting_check(context, target, isRevert);
        }

    };

    static {
        // Frame requests call only onRequestNextFrame. Among the synchrony handlers, this one and
        // the source load handler are the only two that do not call resetPlayback.
        synchronyCalls.put("VideoState.REQUEST_NEXT_FRAME", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                on_next_frame_request(context, target, isRevert);
            }

        });

        synchronyCalls.put("EditorSaveState.EXPORT_START", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                on_export_start(context, target, isRevert);
            }

        });

        // This key is also put in workerThreadCalls. Both entries stay because they live in
        // separate maps, and each does a different part of finishing an export.
        synchronyCalls.put("EditorSaveState.EXPORT_DONE", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                on_export_done(context, target, isRevert);
            }

        });

        // The key must stay equal to the string tested in on_source_setting_check, or init and
        // event handling would react to different events.
        synchronyCalls.put("LoadSettings.SOURCE", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                on_source_load(context, target, isRevert);
            }

        });

        synchronyCalls.put("VideoState.VIDEO_START", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                on_video_start(context, target, isRevert);
            }

        });

        synchronyCalls.put("VideoState.VIDEO_STOP", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                on_video_stop(context, target, isRevert);
            }

        });

        synchronyCalls.put("VideoState.SEEK_START", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                on_seek_start(context, target, isRevert);
            }

        });

        synchronyCalls.put("VideoState.SEEK_STOP", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                on_seek_stop(context, target, isRevert);
            }

        });

        // The second handler for export done. Unlike the synchrony one, it makes no direct call on
        // the operation and only schedules exportSaveCall.
        workerThreadCalls.put("EditorSaveState.EXPORT_DONE", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                after_export_shedule(context, target, isRevert);
            }

        });

        // Resume is handled only here, and its handler calls resumeAudioOnShow on the operation.
        workerThreadCalls.put("EditorShowState.RESUME", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                on_resume_call(context, target, isRevert);
            }

        });

        // A change to the video list reaches the operation only through onVideoListChanged, with
        // no dirty flag or playback reset.
        workerThreadCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", new Call() {
            @Override
            public void call(ActionContext context, Object target, boolean isRevert) {
                onVideoListChanged(context, target, isRevert);
            }

        });

    }

    /**
     * Reached only through exportSaveCall, so it runs after the delay set in after_export_shedule
     * rather than directly on an event.
     */
    public static void refresh_composition(ActionContext context, Object target) {
        RoxVideoCompositionOperation operation = (RoxVideoCompositionOperation) target;
        operation.onExportDone();
    }

    /**
     * Makes the same onSourceChanged call as on_source_load, so a source already present at init is treated like
     * a later load event.
     */
    public static void on_source_setting_check(ActionContext context, Object target, boolean isRevert) {
        RoxVideoCompositionOperation operation = (RoxVideoCompositionOperation) target;

        if (context.hasEvent("LoadSettings.SOURCE")) {
            // With no source event in the context, init makes no call on the operation.
            operation.onSourceChanged();
        }
    }

    public static void on_next_frame_request(ActionContext context, Object target, boolean isRevert) {
        RoxVideoCompositionOperation anyOperation = (RoxVideoCompositionOperation) target;
        anyOperation.onRequestNextFrame();
    }

    /**
     * Starts with the same resetPlayback call used for video start, stop and seek, then calls onExportStart. Keep resetPlayback first.
     */
    public static void on_export_start(ActionContext context, Object target, boolean isRevert) {
        RoxVideoCompositionOperation anyOperation = (RoxVideoCompositionOperation) target;
        anyOperation.resetPlayback();
        anyOperation.onExportStart();
    }

    /**
     * Export done only makes the resetPlayback call. The worker handler for the same event adds the delayed
     * refresh.
     */
    public static void on_export_done(ActionContext context, Object target, boolean isRevert) {
        RoxVideoCompositionOperation anyOperation = (RoxVideoCompositionOperation) target;
        anyOperation.resetPlayback();
    }

    public static void on_source_load(ActionContext context, Object target, boolean isRevert) {
        RoxVideoCompositionOperation anyOperation = (RoxVideoCompositionOperation) target;
        // Called from both this event handler and the init check, so onSourceChanged can run once
        // at init and again on each later source event.
        anyOperation.onSourceChanged();
    }

    /**
     * Video start, video stop, seek start and seek stop all end in the same resetPlayback call and differ only
     * by event.
     */
    public static void on_video_start(ActionContext context, Object target, boolean isRevert) {
        RoxVideoCompositionOperation anyOperation = (RoxVideoCompositionOperation) target;
        anyOperation.resetPlayback();
    }

    public static void on_video_stop(ActionContext context, Object target, boolean isRevert) {
        RoxVideoCompositionOperation anyOperation = (RoxVideoCompositionOperation) target;
        anyOperation.resetPlayback();
    }

    public static void on_seek_start(ActionContext context, Object target, boolean isRevert) {
        RoxVideoCompositionOperation anyOperation = (RoxVideoCompositionOperation) target;
        anyOperation.resetPlayback();
    }

    public static void on_seek_stop(ActionContext context, Object target, boolean isRevert) {
        RoxVideoCompositionOperation anyOperation = (RoxVideoCompositionOperation) target;
        anyOperation.resetPlayback();
    }

    public static void after_export_shedule(ActionContext context, Object target, boolean isRevert) {

        // Passes a delay of 1000 to schedule, after which exportSaveCall runs onExportDone on the operation.
        // The unit is milliseconds.
        context.callDelayed(1000, (RoxVideoCompositionOperation) target, exportSaveCall);
    }

    public static void on_resume_call(ActionContext context, Object target, boolean isRevert) {
        RoxVideoCompositionOperation anyOperation = (RoxVideoCompositionOperation) target;
        // Resume makes only this call. No resetPlayback or dirty flag goes with it.
        anyOperation.resumeAudioOnShow();
    }

    /**
     * Reached only from the worker map. isRevert is ignored.
     */
    public static void onVideoListChanged(ActionContext context, Object target, boolean isRevert) {
        RoxVideoCompositionOperation anyOperation = (RoxVideoCompositionOperation) target;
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
        // Hands out the shared static map with its eight entries. The worker getter below returns
        // the three-entry map.
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
