/*
 * Stores the video trim range and its length limits as SettingsProperty delegates, and clamps
 * every write made through the public setters. startTime is clamped against the stored end and
 * endTime against the stored start, so the order of two separate sets matters; setStartAndDuration
 * sets both at once. The limits use RevertStrategy.NONE, so they are never reverted with the rest
 * of the history.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.TimeUnit
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The trim range of the video, in nanoseconds, and its limits.
 *
 * An end time of -1 means the end of the video. The trimmed length stays between [minTrimTime]
 * and [maxTrimTime]; without a max time it is Long.MAX_VALUE.
 */
open class TrimSettings : ImglySettings {

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)

    private var startTimeValue: Long by SettingsProperty(
        0L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("TrimSettings.START_TIME"), null, null, null, null, null
    )

    private var endTimeValue: Long by SettingsProperty(
        -1L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("TrimSettings.END_TIME"), null, null, null, null, null
    )

    private var minTrimTimeValue: Long by SettingsProperty(
        0L, Long::class.javaObjectType, RevertStrategy.NONE, false,
        arrayOf("TrimSettings.MIN_TIME"), null, null, null, null, null
    )

    private var maxTrimTimeValue: Long by SettingsProperty(
        Long.MAX_VALUE, Long::class.javaObjectType, RevertStrategy.NONE, false,
        arrayOf("TrimSettings.MAX_TIME"), null, null, null, null, null
    )

    private var mutedValue: Boolean by SettingsProperty(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("TrimSettings.MUTE_STATE"), null, null, null, null, null
    )

    /**
     * Whether the trim tool may change the range; the audio gallery turns it off while it is open.
     */
    var isTrimmingEnabled: Boolean = true
        /**
         * Changed only through setTrimmingEnabled.
         */
        private set

    /**
     * The playback position the editor returns to, in nanoseconds.
     */
    var seekTimeInNano: Long = 0L

    /**
     * Start of the trim range. It stays at or above 0 and, before a set end, keeps the length
     * between [minTrimTime] and [maxTrimTime].
     */
    var startTime: Long
        get() = startTimeValue
        set(value) {
            val end = endTimeValue
            // Example: with end 10 s, min 1 s and max 5 s, a start of 2 s is raised to 5 s and one
            // of 9.5 s is lowered to 9 s. The lower bound cannot overflow, because end is at least
            // 0 here.
            val start = if (end < 0) value else value.coerceIn(end - maxLength(), end - minTrimTimeValue)
            // A start below 0 becomes 0, after the length clamp.
            startTimeValue = start.coerceAtLeast(0L)
        }

    /**
     * End of the trim range, -1 for the end of the video. A set end keeps the length between
     * [minTrimTime] and [maxTrimTime].
     */
    var endTime: Long
        get() = endTimeValue
        set(value) {
            // Any negative value becomes -1. Example: with start 2 s, min 1 s and max 5 s, an end
            // of 10 s becomes 7 s.
            endTimeValue = if (value < 0) -1L else clampEnd(startTimeValue, value)
        }

    /**
     * The end of the trim range, with -1 resolved to the video duration.
     */
    val endTimeInNano: Long
        get() = endTimeValue.takeIf { it >= 0 } ?: getStateModel(VideoState::class.java).durationInNano

    /**
     * The length of the trim range.
     */
    val trimLength: Long
        get() = endTimeInNano - startTimeValue

    var minTrimTime: Long
        get() = minTrimTimeValue
        set(value) {
            minTrimTimeValue = value.coerceAtLeast(0L)
        }

    /**
     * The longest trim range; a negative value removes the limit.
     */
    var maxTrimTime: Long
        get() = maxTrimTimeValue
        set(value) {
            maxTrimTimeValue = if (value < 0) Long.MAX_VALUE else value
        }

    var isMuted: Boolean
        get() = mutedValue
        set(value) {
            mutedValue = value
        }

    /**
     * True if the video is trimmed at either end.
     */
    fun isTrimmedFastTrim(): Boolean = startTimeValue > 0 || endTimeValue >= 0

    fun setTrimmingEnabled(enabled: Boolean) {
        isTrimmingEnabled = enabled
    }

    /**
     * Sets start and length at once; the length is kept between [minTrimTime] and [maxTrimTime].
     */
    fun setStartAndDuration(start: Long, duration: Long, unit: TimeUnit) {
        // The start is stored directly rather than through startTime, so the old end cannot clamp
        // it; the end is then clamped from this new start.
        val startInNano = unit.toNanos(start).coerceAtLeast(0L)
        startTimeValue = startInNano
        // Example: start 1 s, duration 20 s and max 5 s give an end of 6 s.
        endTimeValue = clampEnd(startInNano, startInNano + unit.toNanos(duration))
    }

    private fun clampEnd(start: Long, end: Long): Long {
        // The length is clamped, not the end, so the result never lies before start plus
        // minTrimTime.
        return start + (end - start).coerceIn(minTrimTimeValue, maxLength())
    }

    /**
     * Keeping the max at or above the min keeps every coerceIn range non-empty; coerceIn throws
     * when its minimum exceeds its maximum.
     */
    private fun maxLength(): Long = maxTrimTimeValue.coerceAtLeast(minTrimTimeValue)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TrimSettings> = object : Parcelable.Creator<TrimSettings> {
            override fun createFromParcel(source: Parcel): TrimSettings = TrimSettings(source)
            override fun newArray(size: Int): Array<TrimSettings?> = arrayOfNulls(size)
        }
    }
}
