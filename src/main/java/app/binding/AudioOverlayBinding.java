package app.binding;

import events.ActionContext;
import events.CallRegistry;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.ui.widgets.AudioPlayWindowSliderView;

/**
 * Bindings for an AudioPlayWindowSliderView. Unlike the other bindings, every handler here is a
 * synchronous call, and nothing is posted to another thread.
 */
public class AudioOverlayBinding implements CallRegistry {
    public static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    public static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    /**
     * Calls onPlaybackTimeChanged and updateAudioSource directly on the calling thread, with no
     * task queued.
     */
    public static Call initCall = AudioOverlayBinding::onAudioOverlayStateChanged;

    static {
        synchronyCalls.put("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED", AudioOverlayBinding::onAudioOverlaySelected);
        synchronyCalls.put("AudioOverlaySettings.START_TIME", AudioOverlayBinding::onAudioOverlayStartTimeChanged);
        // Presentation time and overlay start time both lead to onPlaybackTimeChanged.
        synchronyCalls.put("VideoState.PRESENTATION_TIME", AudioOverlayBinding::onAudioPresentationTimeChanged);
    }

    public static void onAudioOverlayStateChanged(final ActionContext actionContext, final Object o, boolean isRevert) {
        final AudioPlayWindowSliderView audioPlayWindowSliderView = (AudioPlayWindowSliderView)o;
        // Either timing event calls onPlaybackTimeChanged just once, even when both are present.
        if (actionContext.hasEvent("VideoState.PRESENTATION_TIME") || actionContext.hasEvent("AudioOverlaySettings.START_TIME")) {
            audioPlayWindowSliderView.onPlaybackTimeChanged();
        }
        // Checked separately from the timing events, so a context holding both calls
        // onPlaybackTimeChanged before updateAudioSource.
        if (actionContext.hasEvent("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED")) {
            audioPlayWindowSliderView.updateAudioSource();
        }
    }

    public static void onAudioOverlaySelected(final ActionContext actionContext, final Object o, boolean isRevert) {
        ((AudioPlayWindowSliderView)o).updateAudioSource();
    }

    public static void onAudioOverlayStartTimeChanged(final ActionContext actionContext, final Object o, boolean isRevert) {
        ((AudioPlayWindowSliderView)o).onPlaybackTimeChanged();
    }

    public static void onAudioPresentationTimeChanged(final ActionContext actionContext, final Object o, boolean isRevert) {
        ((AudioPlayWindowSliderView)o).onPlaybackTimeChanged();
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
