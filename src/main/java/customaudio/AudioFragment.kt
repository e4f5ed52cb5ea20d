/*
 * Connects a custom audio view to the audio tool through four callbacks that the tool installs.
 * The fragment reports picks, play state requests and clears through them and reads the player's
 * state, while the tool calls the abstract methods back to keep the view in step.
 */
package customaudio

import androidx.fragment.app.Fragment
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset

/**
 * A view of its own in the audio tool (a file browser, a recorder, a feed) that offers tracks in
 * place of a track list. The audio tool plays the track the fragment hands it and tells the
 * fragment the player's state.
 */
abstract class AudioFragment : Fragment() {

    enum class State { PLAY, PAUSED, STOPPED }

    /**
     * Each callback stays null until the audio tool sets it, and calls made before then do
     * nothing.
     */
    private var onAudioSelected: ((AudioTrackAsset?, Boolean) -> Unit)? = null
    private var onStateChange: ((State) -> Unit)? = null
    private var stateProvider: (() -> State)? = null
    private var onClear: (() -> Unit)? = null

    /**
     * The audio tool calls these setters, and a second call replaces the earlier listener.
     */
    fun setOnAudioSelectedListener(listener: (asset: AudioTrackAsset?, play: Boolean) -> Unit) {
        onAudioSelected = listener
    }

    fun setOnStateChangeListener(listener: (state: State) -> Unit) {
        onStateChange = listener
    }

    fun setStateProvider(provider: () -> State) {
        stateProvider = provider
    }

    fun setOnClearListener(listener: () -> Unit) {
        onClear = listener
    }

    /**
     * The state of the audio tool's player, STOPPED before the tool has shown this fragment.
     */
    val audioState: State
        get() = stateProvider?.invoke() ?: State.STOPPED

    /**
     * Hands the chosen track to the audio tool, which plays it at once when [play] is set.
     */
    fun selectAudio(asset: AudioTrackAsset?, play: Boolean) {
        // A null asset is passed on as it is.
        onAudioSelected?.invoke(asset, play)
    }

    /**
     * Plays, pauses or stops the chosen track in the audio tool's player.
     */
    fun changeAudioState(state: State) {
        onStateChange?.invoke(state)
    }

    /**
     * Clears the chosen track.
     */
    fun clearAudio() {
        onClear?.invoke()
    }

    /**
     * Another track plays now: the fragment shows its own as paused.
     */
    abstract fun pauseAudio()

    /**
     * Another track was chosen: the fragment shows its own as stopped.
     */
    abstract fun stopAudio()

    /**
     * The audio tool closes: the fragment frees what it holds.
     */
    abstract fun release()
}
