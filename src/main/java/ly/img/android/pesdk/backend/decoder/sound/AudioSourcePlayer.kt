/*
 * Streams PCM audio from a source into an Android AudioTrack on a dedicated urgent-audio loop
 * thread, driven by play/pause/stop and by state-handler events for mute and app lifecycle. play()
 * lazily starts the decoder thread, whose loop picks a frame index (current, seek-derived or
 * preview-derived), writes one buffer per pass and stores the index returned as the next position.
 * The flags isPlaying, isMuted, appIsInForeground and audioSource feed updateShouldDecodeAndPlay,
 * which updates doDecodeAndPlay, the object the loop waits on while idle. stop() resets the lazy
 * thread, whose release marks doDecodeAndPlay active and quits the loop so the track is flushed
 * and released.
 */
package ly.img.android.pesdk.backend.decoder.sound

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Process
import android.util.Log
import events.SourceAnnotation as StateObservation
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import app.state2.StateHandlerOwner
import sync.DecodeAndPlay
import utils.AudioBuffers
import pcm.PcmDataSource
import app.layout.LoopThread
import app.layout.Looper
import app.layout.PcmAudioData
import app.layout.ResettableLazy as ResetLazy

/**
 * This class plays a [PcmDataSource] as one single PCM output stream.
 * It also has an internal timeline representing tha current time in that PCM output stream.
 */
class AudioSourcePlayer(
    override var stateHandler: StateHandler,
    audioSource: PcmDataSource? = null,
    private val usePreviewTime: Boolean = false,
    private val listenToGlobalMuteState: Boolean = false
) : StateHandlerOwner {

    companion object {
        const val SAMPLE_RATE = 44100
        const val CHANNEL_COUNT = 2
        /**
         * Minimum AudioTrack buffer in bytes for 44.1 kHz stereo 16-bit; it sizes both the track
         * and the sample buffer.
         */
        private val bufferSize = AudioTrack.getMinBufferSize(
            SAMPLE_RATE,
            AudioFormat.CHANNEL_OUT_STEREO,
            AudioFormat.ENCODING_PCM_16BIT
        )
        /**
         * Playback duration of one buffer, used as the tolerance window when comparing playback
         * time with preview time.
         */
        private val bufferTime = PcmAudioData.bytesToTime(
            bufferSize,
            SAMPLE_RATE,
            CHANNEL_COUNT
        )
    }

    /**
     * Set the mixing audio source. The source will be released after player released.
     *
     * Audio player instance should be able to handle null as source, by return a empty or muted
     * PCM stream.
     */
    var audioSource: PcmDataSource? = audioSource
        set(value) {
            // A new source restarts from time 0 on the next non-preview pass.
            field = value
            seekTime = 0
            updateShouldDecodeAndPlay()
        }

    /**
     * Next frame index to play; written only by the decoder loop.
     */
    private var currentIndex = 0L

    /**
     * Do this audio source instance playing
     */
    var isPlaying : Boolean = false
        private set(value) {
            field = value
            updateShouldDecodeAndPlay()
        }

    /**
     * Is the audio source player stopped
     */
    var isStopped: Boolean = false

    /**
     * Volatile because it is set from caller threads and consumed (reset to -1) by the decoder
     * thread; -1 means no pending seek.
     */
    @Volatile
    private var seekTime: Long = -1

    private val trimSettings by lazy { stateHandler.getStateModel(TrimSettings::class.java) }
    private val videoPlayState by lazy { stateHandler.getStateModel(VideoState::class.java) }

    /**
     * Read once from trimSettings; later changes apply only when listenToGlobalMuteState is true.
     */
    private var isMuted = trimSettings.isMuted

    private var appIsInForeground = true

    private val startLock = ReentrantLock(true)

    /**
     * isPlaying is still false here, so the signal starts idle.
     */
    private var doDecodeAndPlay = DecodeAndPlay(!isMuted && appIsInForeground && isPlaying)

    private var recentlyPlayedIndex: Long = -1L

    fun play() {
        isStopped = false
        isPlaying = true

        // The fair lock serializes the first access to the lazy thread between concurrent play()
        // callers.
        startLock.withLock {
            decoderThread.value // Ensure the Thread getting started
        }
    }

    fun pause() {
        isStopped = false
        isPlaying = false
    }

    fun stop() {
        seekTime = 0
        isPlaying = false
        isStopped = true

        // Resetting runs the release lambda below, ending the loop before the source is released.
        decoderThread.reset()
        audioSource?.release()
    }

    fun release() {
        finalize()
        stop()
    }

    fun finalize() {
        stateHandler.unregister(this)
    }

    private val audioDecoderRunnable: (Looper) -> Unit = { loop ->
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO)
        val audioTrack = AudioTrack(
            AudioManager.STREAM_MUSIC,
            SAMPLE_RATE,
            AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
            AudioTrack.MODE_STREAM
        )

        while (loop.isRunning) {
            val isAppInForeground = appIsInForeground
            // Audio is produced only in the foreground, unmuted, playing, and once the video no
            // longer needs its first frame.
            if (isAppInForeground && !isMuted && isPlaying && !videoPlayState.firstFrameRequired) {

                var playIndex = currentIndex
                val playTime = PcmAudioData.indexToTime(playIndex, AudioSourcePlayer.SAMPLE_RATE)

                // In preview mode, if playback time drifts more than one buffer duration before or
                // after the video time, the index jumps to the video's position.
                if (usePreviewTime) {
                    val nanoTime = videoPlayState.timeInNano
                    if (nanoTime == lastPreviewTime) {
                        playIndex = lastPlayedIndex
                    } else if (playTime < nanoTime - bufferTime || playTime > nanoTime + bufferTime) {
                        // use shifted
                        playIndex = PcmAudioData.convertIndex(videoPlayState.timeInNano, SAMPLE_RATE)
                        Log.i("audio-play", "Correct time shifted index ${PcmAudioData.convertIndex(videoPlayState.timeInNano, SAMPLE_RATE)} ${currentIndex}")
                    }
                } else if (seekTime >= 0) {
                    playIndex = PcmAudioData.convertIndex(seekTime, SAMPLE_RATE)
                    seekTime = -1
                }

                if (audioTrack.playState != AudioTrack.PLAYSTATE_PLAYING) {
                    audioTrack.play()
                }

                if (recentlyPlayedIndex != playIndex) {
                    val index = playAudioAt(audioTrack, playIndex)
                    currentIndex = index
                }
            }

            // While idle, the loop waits up to one second on doDecodeAndPlay and then rechecks the
            // state.
            synchronized(doDecodeAndPlay) {
                // Waits at most one second, so state changes are still noticed even if no
                // notification arrives.
                if (loop.isRunning && doDecodeAndPlay.isIdle) {
                    try {
                        (doDecodeAndPlay as java.lang.Object).wait(1000)
                    } catch (e: InterruptedException) {
                    }
                }
            }
        }
        audioTrack.flush()
        audioTrack.release()
    }

    /**
     * Release sets the signal active before quitting, so an idle loop does not stay parked on the
     * wait.
     */
    private var decoderThread: ResetLazy<LoopThread> = ResetLazy(release = {
        doDecodeAndPlay.update(true)
        it.quit()
    }) {
        LoopThread("AudioSourceMixPlayer decoder", audioDecoderRunnable).apply { start() }
    }

    /**
     * Holds bufferSize bytes as 16-bit samples; e.g. 8000 bytes give 4000 shorts, which is 2000
     * stereo frames.
     */
    private val sourceSampleBuffer = ShortArray(bufferSize / 2)
    private var lastPlayedIndex: Long = -1
    private val lastPreviewTime: Long = -1

    init {
        stateHandler.register(this)
    }

    /**
     * Clears the buffer, reads source data for audioPosition unless that position was just read,
     * and writes the whole buffer, so silence is written when nothing is read. Returns the
     * source's next index, or audioPosition plus the buffer's frame count without a source; on an
     * exception it returns audioPosition so the same position is tried again.
     */
    private fun playAudioAt(audioTrack: AudioTrack, audioPosition: Long = Long.MAX_VALUE): Long {
        try {
            var index = audioPosition
            AudioBuffers.clear(sourceSampleBuffer)

            // Halved because each stereo frame takes two samples.
            index += sourceSampleBuffer.size / 2
            audioSource?.also { source ->
                if (lastPlayedIndex != audioPosition) {
                    index = source.readData(sourceSampleBuffer, audioPosition, SAMPLE_RATE, CHANNEL_COUNT)
                    lastPlayedIndex = audioPosition
                }
            }

            audioTrack.write(sourceSampleBuffer, 0, sourceSampleBuffer.size)

            return index
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return audioPosition
    }

    private fun updateShouldDecodeAndPlay() {
        // Unlike the initial value, this also requires a non-null source.
        doDecodeAndPlay.update(!isMuted && appIsInForeground && isPlaying && audioSource != null)
    }

    /**
     * Listening for global mute. So it will automatic applied on every change.
     * you can disable this by passing `false` as [listenToGlobalMuteState]
     */
    @StateObservation(value = ["TrimSettings.MUTE_STATE"], doInitCall = false)
    fun onMuteChange() {
        // Without global mute listening, the mute state stays as read at construction.
        if (listenToGlobalMuteState) {
            isMuted = trimSettings.isMuted
            updateShouldDecodeAndPlay()
        }
    }

    @StateObservation(value = ["EditorShowState.PAUSE"], doInitCall = false)
    fun onAppPause() {
        // Pausing the app stops audio output without changing isPlaying, so resuming continues
        // playback.
        appIsInForeground = false
        updateShouldDecodeAndPlay()
    }

    @StateObservation(value = ["EditorShowState.RESUME"], doInitCall = false)
    fun onAppResume() {
        appIsInForeground = true
        updateShouldDecodeAndPlay()
    }

    @StateObservation(value = ["EditorShowState.SHUTDOWN"], doInitCall = false)
    fun onAppStop() {
        // Editor shutdown fully stops playback and releases the source.
        stop()
    }
}
