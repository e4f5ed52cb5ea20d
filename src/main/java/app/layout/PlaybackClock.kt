/*
 * Tracks a playback position; the paused flag picks either elapsed System.nanoTime since a
 * recorded start point or a stored value set by setPosition, each bounded by the setRange range
 * when its length is positive.
 */
package app.layout

import app.layout.clamp as fitInRange
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock
import kotlin.concurrent.write

class PlaybackClock {
    private var startNanos = 0L
    private var startPosition = 0L
    private var paused = false
    private var position = 0L
    private var offset = 0L
    private var length = 0L

    private val lock = ReentrantReadWriteLock(true)

    fun getPosition(): Long {
        lock.readLock().withLock {
            return if (paused) {
                // Elapsed nanoseconds plus startPosition wrap at length, then offset is added:
                // with length 1000, offset 500, startPosition 200 and 900 elapsed, this gives 1100
                // % 1000 + 500 = 600.
                if (length > 0) {
                    (System.nanoTime() - startNanos + startPosition) % length + offset
                } else {
                    System.nanoTime() - startNanos + startPosition + offset
                }
            } else {
                if (length > 0) {
                    position.fitInRange(offset, offset + length)
                } else {
                    maxOf(position, offset)
                }
            }
        }
    }

    @JvmOverloads
    fun setPosition(position: Long = getPosition()) = lock.write {
        this.position = position
        paused = false
    }

    fun setRange(start: Long, end: Long) = lock.write {
        offset = start
        length = end - start
    }

    fun setStartPosition(value: Long) {
        val nanos = System.nanoTime()
        lock.write {
            startNanos = nanos
            startPosition = value
        }
    }

    fun pause() {
        // Offset is removed because the elapsed-time formula adds it back, so with position 1500,
        // offset 500 and no time elapsed, the clock still reads 1500.
        if (!paused) pauseAt(lock.read { position - offset })
    }

    fun pauseAt(position: Long = getPosition()) {
        setStartPosition(position)
        paused = true
    }

    fun seekTo(position: Long) = lock.write {
        this.position = position
        setStartPosition(position)
    }

    fun isPaused(): Boolean = paused

    /** The current position, see [getPosition]. */
    val time: Long
        get() = getPosition()

    /** Holds the clock at its current position. */
    fun stop() = setPosition()

    fun isStarted(): Boolean = startNanos != 0L
}
