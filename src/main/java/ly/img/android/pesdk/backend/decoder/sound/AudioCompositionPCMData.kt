/*
 * Supplies PCM audio for a video composition through PcmDataSource by combining each composition
 * part's decoded audio with an optional overlay track. Decoders for parts are created on first
 * request and cached per part under a lock. The overlay decoder sits in a ResettableLazy built
 * from the current overlay track's source. getBufferFillRate reports the lowest fill rate among
 * the sources that cover a position. readData writes samples into the caller's buffer, using a
 * reusable scratch frame when it mixes. release frees the scratch frame, the overlay and every
 * cached decoder.
 */
package ly.img.android.pesdk.backend.decoder.sound

import android.util.Log
import audio.AudioOutput
import composition.CompositionPart
import events.SourceAnnotation
import app.state2.StateHandlerOwner
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import pcm.BufferCache
import app.layout.PcmAudioData
import pcm.PcmDataSource
import app.layout.ResettableLazy

open class AudioCompositionPCMData(
    override var stateHandler: StateHandler,
    autoPreBuffer: Boolean = false) : PcmDataSource, StateHandlerOwner {

    /**
     * The state models are looked up on first use and kept for the lifetime of this object.
     */
    val videoCompositionSettings by lazy { stateHandler.getStateModel(VideoCompositionSettings::class.java) }
    val audioOverlaySettings by lazy { stateHandler.getStateModel(AudioOverlaySettings::class.java) }
    val trimSettings by lazy { stateHandler.getStateModel(TrimSettings::class.java) }
    /**
     * Keyed by the CompositionPart object itself, so a part found equal to a cached key reuses
     * that key's decoder.
     */
    private val pcmCaches = hashMapOf<Any, PcmAudioData>()
    /**
     * A fair lock, so waiting threads take it in the order they asked for it.
     */
    private val cachesLock = ReentrantLock(true)
    private val audioOverlayPcm: ResettableLazy<PcmAudioData?> = ResettableLazy(
        {
            // Compares the held decoder's source with the current overlay's source and is true
            // when they differ. With no decoder and no overlay, both sides are null and compare
            // equal.
            it?.audioSource != audioOverlay?.audioSource
        },
        {
            it?.release()
        },
        {
            // Gives null when no overlay track is set, so every overlay step below is skipped.
            audioOverlay?.audioSource?.let { source ->
                PcmAudioData(source, autoPreBuffer)
            }
        }
    )


    val audioOverlay: AudioTrackAsset?
        get() = audioOverlaySettings.audioTrack


    /**
     * The lookup and insert run under the lock, so concurrent requests for one part end up with a
     * single decoder.
     */
    private fun getPcm(part: CompositionPart): PcmAudioData {
        cachesLock.withLock {
            var pcm = pcmCaches[part]
            if (pcm == null) {
                Log.i("audio", "create PCM fetch this " + part.audioSource.fetchMetadata().title)
                pcm = PcmAudioData(part.audioSource)
                pcmCaches[part] = pcm
            }
            return pcm
        }
    }

    @SourceAnnotation("VideoCompositionSettings.VIDEO_REMOVED")
    fun clearUnusedPcmCache() {
        cachesLock.withLock {
            pcmCaches.forEach {
                it.value.release()
            }
            pcmCaches.clear()
        }
    }

    override fun getBufferFillRate(startIndex: Long, minIndex: Long, destinationSampleRate: Int): Float {
        // Starts at 1 and can only drop, so 1 is returned when no part covers the position and
        // there is no overlay.
        var minValue = 1f
        videoCompositionSettings.withParts { parts ->
            val startTimeIndex = PcmAudioData.convertIndex(minIndex, destinationSampleRate)
            parts.forEach { part ->
                val partTime = startTimeIndex - part.indexShift(destinationSampleRate)
                val firstPartIndex = part.firstIndex(destinationSampleRate)
                // Parts whose trimmed end has already been passed do not lower the fill rate.
                if (partTime < part.lastIndex(destinationSampleRate)) {
                    minValue = minValue.coerceAtMost(
                        getPcm(part).getBufferFillRate(startIndex, partTime.coerceAtLeast(firstPartIndex),
                                                       destinationSampleRate))
                }
            }

            // The overlay is queried at startTimeIndex minus its own start, clamped to 0, so
            // positions before the overlay begins query its first sample.
            val audioOutPutStart = PcmAudioData.convertIndex(audioOverlaySettings.startTime, destinationSampleRate)
            audioOverlayPcm.value?.let {
                minValue = minValue.coerceAtMost(
                    it.getBufferFillRate(
                        startIndex, (startTimeIndex - audioOutPutStart).coerceAtLeast(0), destinationSampleRate
                    )
                )
            }
        }


        return minValue
    }

    override fun readData(buffer: ShortArray, startIndex: Long, destinationSampleRate: Int, destinationOutputChannelCount: Int): Long {

        val volume = audioOverlaySettings.volume
        val trimOffset = trimSettings.startTime

        videoCompositionSettings.withParts { parts ->
            if (volume < 1) {
                // Mix the video parts and the overlay into a separate frame
                // Create cache based on buffer size
                @Suppress("ReplaceWithOperatorAssignment")
                mixBufferCache.entry.valid =
                    mixBufferCache.value?.size == buffer.size ?: false
                // A frame flagged valid is reused. Otherwise the old frame is released, and a new
                // one of buffer.size is allocated and stored for later calls.
                val mixedOutputFrame = mixBufferCache.value.let {
                    if (it == null || !mixBufferCache.entry.valid) {
                        if (it != null) {
                            mixBufferCache.onRelease(it)
                        }
                        ShortArray(buffer.size).also { mixBufferCache.value = it }
                    } else {
                        it
                    }
                }


                parts.forEach { part ->

                    val firstPartIndex = part.firstIndex(destinationSampleRate)// start
                    val lastPartIndex = part.lastIndex(destinationSampleRate)// end

                    // Example: startIndex 500, indexShift 1000 and firstPartIndex 200 give
                    // partTime -300. This lies outside the part's range, so the part is skipped.
                    val partTime = startIndex - part.indexShift(destinationSampleRate) + firstPartIndex

                    // Only parts whose position falls within their trimmed range, bounds included,
                    // are read and mixed into buffer.
                    if (firstPartIndex <= partTime && partTime <= lastPartIndex) {
                        val pcm = getPcm(part)

                        pcm.readData(mixedOutputFrame, partTime, destinationSampleRate, destinationOutputChannelCount)

                        AudioOutput.mixSamples(buffer, mixedOutputFrame)
                    }
                }

                if (volume >= -1) {
                    audioOverlayPcm.value?.let {
                        // The overlay position is measured from the trim start, so the overlay
                        // stays aligned with the trimmed timeline.
                        val deltaStartTime = audioOverlaySettings.startTime - trimOffset

                        // Convert the start time to an index at the destination sample rate
                        val convertedIndex = PcmAudioData.convertIndex(deltaStartTime, destinationSampleRate)

                        it.readData(
                            mixedOutputFrame,
                            startIndex + convertedIndex,
                            destinationSampleRate, destinationOutputChannelCount
                        )
                        // Only here is the overlay volume passed to the mix.
                        AudioOutput.mixSamples(buffer, mixedOutputFrame, volume)
                    }
                }

            } else {
                // Else use overlay only

                audioOverlayPcm.value?.let {
                    // On this path the overlay is read straight into buffer. Its offset comes from
                    // its start time alone, without the trim offset.
                    it.readData(
                        buffer,
                        startIndex + PcmAudioData.convertIndex(audioOverlaySettings.startTime, destinationSampleRate),
                        destinationSampleRate, destinationOutputChannelCount
                    )
                }
            }
        }

        // The result advances by frames, not samples. For example, 4096 shorts in stereo move the
        // index on by 2048.
        return startIndex + (buffer.size / destinationOutputChannelCount)
    }

    /**
     * This scratch frame is reused across readData calls while its size matches the caller's
     * buffer.
     */
    private var mixBufferCache = BufferCache<ShortArray>()
    /**
     * Frees the scratch frame and the overlay decoder, then releases and drops every cached part
     * decoder.
     */
    override fun release() {
        mixBufferCache.release()
        audioOverlayPcm.reset()
        pcmCaches.forEach {
            it.value.release()
        }
        pcmCaches.clear()
    }

    /**
     * These turn a part's trim start, its start on the composition timeline and its trim end into
     * sample indices at the given rate.
     */
    private fun CompositionPart.firstIndex(sampleRate: Int) = PcmAudioData.convertIndex(trimStart, sampleRate)
    private fun CompositionPart.indexShift(sampleRate: Int) = PcmAudioData.convertIndex(startTime, sampleRate)
    private fun CompositionPart.lastIndex(sampleRate: Int) = PcmAudioData.convertIndex(trimEnd, sampleRate)

}
