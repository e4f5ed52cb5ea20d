/*
 * Describes one linked video in a composition: its sources, its place in the chain through next
 * and previous, its trim, and conversions between the composition's time and the source's own
 * time.
 */
package composition

import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * One video of the composition, chained to its neighbours. Times are in nanoseconds: the global
 * time runs over the whole composition, the local time within the part's source.
 */
interface CompositionPart {
    val videoSource: VideoSource
    val audioSource: AudioSource

    var next: CompositionPart?
    var previous: CompositionPart?

    var trimStart: Long
    /**
     * trimStart and trimEnd bound the stretch of the source that plays, and listeners hear of
     * changes to them.
     */
    var trimEnd: Long

    /**
     * The full duration of the source.
     */
    val sourceDuration: Long

    /**
     * The global time the part starts and ends at.
     */
    val startTime: Long
    val endTime: Long

    /**
     * The trimmed duration.
     */
    val duration: Long

    val isTrimmed: Boolean

    fun isLast(): Boolean

    fun toGlobalTime(internalPresentationTimeInNano: Long): Long

    /**
     * With [clamp] the local time loops into the trim range.
     */
    fun toLocalTime(globalPresentationTimeInNano: Long, clamp: Boolean = false): Long

    fun addListener(listener: CompositionPartListener)

    fun removeListener(listener: CompositionPartListener)
}
