package ly.img.android.pesdk.ui.widgets

import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateObservable
import app.state2.StateHandlerProvider

/**
 * State lookups and the default listener used by the trim slider.
 */
@Suppress("UNUSED_EXPRESSION",  "unused")
class TrimSlider {
    /**
     * A no-op default, so callers never hold a null listener.
     */
    private val emptyListener: (Event) -> Unit = { _ -> }

    /**
     * The lookup runs on every invoke, not at construction, so it always uses the provider's
     * current stateHandler.
     */
    private class TrimObservable(val provider: StateHandlerProvider) : () -> StateObservable {
        override fun invoke(): StateObservable =
                provider.stateHandler.u(TrimSettings::class.java)
    }

    private class CompositionObservable(val provider: StateHandlerProvider) : () -> StateObservable {
        override fun invoke(): StateObservable =
                provider.stateHandler.u(VideoCompositionSettings::class.java)
    }

    private class VideoStateObservable(val provider: StateHandlerProvider) : () -> StateObservable {
        override fun invoke(): StateObservable =
                provider.stateHandler.u(VideoState::class.java)
    }

    private class LoadStateObservable(val provider: StateHandlerProvider) : () -> StateObservable {
        override fun invoke(): StateObservable =
                provider.stateHandler.u(LoadState::class.java)
    }
}
