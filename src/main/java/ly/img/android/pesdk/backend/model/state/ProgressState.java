/*
 * Tracks the export, loading and preview-busy flags and the export progress, and turns each flag
 * change into exactly one event. Every start, finish or busy call flips an AtomicBoolean with
 * compareAndSet, so repeating a call dispatches nothing. Finishing an export or a load also resets
 * the shared progress tracker. Progress updates are written into the tracker and fire an event;
 * when a listener is set, they also post a main-thread runnable that reads the current progress
 * and hands it to that listener.
 */
package ly.img.android.pesdk.backend.model.state;

import app.layout.ProgressTracker;

import java.util.concurrent.atomic.AtomicBoolean;

import annotations.ConstantsHolder;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class ProgressState extends ImglyState {

    public java.util.concurrent.atomic.AtomicBoolean exporting = new AtomicBoolean(false);
    public AtomicBoolean loading = new AtomicBoolean(false);
    public AtomicBoolean previewBusy = new AtomicBoolean(false);

    public ProgressTracker progressTracker = new ProgressTracker();

    public ProgressListener progressListener = null;
    /**
     * The field is read once into a local, so the same listener is both null-checked and called
     * even if the field is reassigned in between.
     */
    public ThreadUtils.MainThreadRunnable progressNotifier = new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
            ProgressListener listener = ProgressState.this.progressListener;
            if (listener != null) {
                listener.onProgress(getExportProgress());
            }
        }
    };

    /**
     * Only the call that finds exporting true dispatches EXPORT_FINISH and resets the tracker; a
     * second call finds false and does nothing.
     */
    public synchronized void finishExport() {
        if (exporting.compareAndSet(true, false)) {
            dispatchEvent(ProgressEvents.EXPORT_FINISH);
            progressTracker.reset();
        }
    }

    public void startExport() {
        if (exporting.compareAndSet(false, true)) {
            dispatchEvent(ProgressEvents.EXPORT_START);
        }
    }

    public void finishLoading() {
        if (loading.compareAndSet(true, false)) {
            dispatchEvent(ProgressEvents.LOADING_FINISH);
            progressTracker.reset();
        }
    }

    public void startLoading() {
        if (loading.compareAndSet(false, true)) {
            dispatchEvent(ProgressEvents.LOADING_START);
        }
    }

    public float getExportProgress() {
        return progressTracker.getProgress();
    }


    public boolean isExporting() {
        return exporting.get();
    }

    public boolean isLoading() {
        return loading.get();
    }

    /**
     * The int sizes are widened to long and forwarded unchanged, e.g. stage 1, maxSize 200,
     * progress 50 reach the tracker as the same three numbers.
     */
    public void reportExportProgress(int stageIndex, int maxSize, int progress) {
        updateExportProgress(stageIndex, maxSize, progress);
    }

    public void updateExportProgress(int stageIndex, long maxSize, long progress) {
        progressTracker.setStageProgress(stageIndex, maxSize, progress);

        dispatchEvent(ProgressEvents.EXPORT_PROGRESS);
        // Without a listener nothing is posted to the main thread; the runnable checks again
        // because the field may change before it runs.
        if (progressListener != null) {
            ThreadUtils.runOnMainThread(progressNotifier);
        }
    }

    public void setPreviewBusy(boolean busy) {
        // compareAndSet(!busy, busy) succeeds only on a real change: setPreviewBusy(true) while
        // false sets the flag and sends PREVIEW_BUSY, while a second setPreviewBusy(true) fails
        // and sends nothing.
        if (previewBusy.compareAndSet(!busy, busy)) {
            dispatchEvent(busy ? ProgressEvents.PREVIEW_BUSY : ProgressEvents.PREVIEW_IDLE);
        }
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Wraps the callback in a new listener that forwards each progress value, replacing any
     * listener set before.
     */
    public void setProgressCallback(final ProgressListener callback) {
        this.progressListener = new ProgressListener() {
            @Override
            public void onProgress(float v) {
                callback.onProgress(v);
            }
        };
    }


    public interface ProgressListener {
        /**
         * @param progress the current export progress
         */
        void onProgress(float progress);
    }

    /**
     * Holds the class relevant Event names of the {@link ProgressState}.
     */
    @ConstantsHolder
    public static final class ProgressEvents {
        public static final String PREFIX = "ProgressState.";

        /**
         * Called if the preview becomes busy
         */
        public static final String PREVIEW_BUSY = PREFIX + "PREVIEW_BUSY";

        /**
         * Called if the preview becomes idle
         */
        public static final String PREVIEW_IDLE = PREFIX + "PREVIEW_IDLE";

        /**
         * Called if the process of the loading starts
         */
        public static final String LOADING_START = PREFIX + "LOADING_START";

        /**
         * Called if the process of the loading finishes
         */
        public static final String LOADING_FINISH = PREFIX + "LOADING_FINISH";

        /**
         * Called if the process of the export starts
         */
        public static final String EXPORT_START = PREFIX + "EXPORT_START";

        /**
         * Called if the process of the export finishes
         */
        public static final String EXPORT_FINISH = PREFIX + "EXPORT_FINISH";

        /**
         * Called if the progress of a step of the export is reported.
         */
        public static final String EXPORT_PROGRESS = PREFIX + "EXPORT_PROGRESS";
    }
}
