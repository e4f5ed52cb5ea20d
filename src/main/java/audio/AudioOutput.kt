/*
 * Mixes several PCM tracks into one stereo 16-bit AudioTrack that streams at outputSampleRate.
 * Producers enqueue sample chunks into a Track, and activate registers the Track in a shared set
 * guarded by a fair read-write lock. While at least one track is registered, a mixer thread
 * repeatedly has every track resample into a block, sums the blocks with clamping, and writes the
 * result to the AudioTrack. Adding the first track plays the AudioTrack and starts the thread;
 * removing the last one stops the thread, then stops and flushes the AudioTrack.
 */
package audio

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import app.layout.LoopThread
import app.layout.Looper
import app.layout.ResettableLazy
import app.layout.clamp
import app.layout.convertTime
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock
import kotlin.concurrent.write
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

class AudioOutput(private val outputSampleRate:Int = 48000) {

	data class SampleInfo(
			val samples:ShortArray,
			val presentationTimeUs:Long) {
		fun getSample(index:Int):Short = samples[index]
		val sampleCount:Int get() = samples.size
	}

	private val audioTrack:AudioTrack
	private val bufferSize:Int
	fun playbackPosition():Int = if (audioTrack.playState == AudioTrack.PLAYSTATE_PLAYING) audioTrack.playbackHeadPosition else 0
	fun playState():PlayState = PlayState[audioTrack.playState]
	private val rwLock:ReentrantReadWriteLock = ReentrantReadWriteLock(true)
	private val tracks:HashSet<Track> = HashSet()
	/**
	 * The lazy block plays the AudioTrack before starting the thread, so the loop's
	 * PLAYSTATE_PLAYING check passes from its first pass.
	 */
	private val mixerJob:ResettableLazy<LoopThread> = ResettableLazy {
			val thread = LoopThread("audio mixer", mixLoop)
			audioTrack.play()
			thread.start()
			thread
		}

	init {
		bufferSize = AudioTrack.getMinBufferSize(outputSampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT)
		audioTrack = AudioTrack(
				AudioManager.STREAM_MUSIC,
				outputSampleRate,
				AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT,
				bufferSize,
				AudioTrack.MODE_STREAM)
	}

	/**
	 * bufferSize is in bytes, so bufferSize / 2 shorts fill it exactly. Each pass starts from a
	 * zeroed buffer and adds each track's block in turn. The read lock keeps addTrack and
	 * removeTrack from changing the set mid-iteration.
	 */
	private val mixLoop:(Looper) -> Unit = { loop ->
		while (loop.running && tracks.size > 0) {
			if (audioTrack.playState == AudioTrack.PLAYSTATE_PLAYING) {
				val mixBufferSize = bufferSize / 2
				val buffer = ShortArray(mixBufferSize)
				val samples = ShortArray(mixBufferSize)
				rwLock.readLock().withLock {
					for (track in tracks) {
						if (track.resample(samples, outputSampleRate)) {
							mixSamples(buffer, samples)
						}
					}
				}
				audioTrack.write(buffer, 0, mixBufferSize)
			}
		}
	}

	companion object {
		const val MAX_RATE:Int = 384000
		/**
		 * Built when the companion is first used, so that is when the shared AudioTrack is created
		 * at 48000 Hz.
		 */
		val DEFAULT_INSTANCE:AudioOutput = AudioOutput()
		fun createTrack(sampleRate:Int):Track = DEFAULT_INSTANCE.createTrack(sampleRate)

		@JvmStatic
		fun mixSample(a:Short, b:Short, level:Float = 0f):Int {
			return clamp(
					(a * (1f - level).coerceAtMost(1f) +
						b * (1f + level).coerceAtMost(1f)).roundToInt(),
					Short.MIN_VALUE.toInt(),
					Short.MAX_VALUE.toInt(),
				)
		}
		@JvmStatic
		fun mixSamples(result:ShortArray, samplesToAdd:ShortArray, level:Float = 0f) {
			if (result.size != samplesToAdd.size) {
				throw IllegalArgumentException("array size must be equal")
			}
			for (i in 0 until result.size) {
				result[i] = mixSample(result[i], samplesToAdd[i], level).toShort()
			}
		}
	}

	enum class PlayState(val code:Int) {
		PAUSED(AudioTrack.PLAYSTATE_PAUSED),
		PLAYING(AudioTrack.PLAYSTATE_PLAYING),
		STOPPED(AudioTrack.PLAYSTATE_STOPPED);

		companion object {
			/**
			 * Any code other than the three listed states throws.
			 */
			operator fun get(state:Int):PlayState {
				return when (state) {
					AudioTrack.PLAYSTATE_STOPPED -> STOPPED
					AudioTrack.PLAYSTATE_PAUSED -> PAUSED
					AudioTrack.PLAYSTATE_PLAYING -> PLAYING
					else -> throw RuntimeException()
				}
			}
		}
	}

	private fun createTrack(sampleRate:Int):AudioOutput.Track {
		return Track(sampleRate)
	}

	/**
	 * A duplicate add returns false and leaves the mixer alone.
	 */
	private fun addTrack(track:Track):Boolean {
		return rwLock.write {
			val add = tracks.add(track)
			if (add) {
				if (audioTrack.playState != AudioTrack.PLAYSTATE_PLAYING) {
					mixerJob.ensureStarted()
				}
			}
			add
		}
	}
	private fun removeTrack(track:Track) {
		// The check runs under the same write lock as the removal, so it sees the final size.
		val stopMixer = rwLock.write {
			tracks.remove(track)
			tracks.size <= 0 && audioTrack.playState == AudioTrack.PLAYSTATE_PLAYING
		}
		if (stopMixer) {
			// The thread is ended before stop and flush, so no mixer write follows the flush.
			mixerJob.reset {
				it.terminateSync()
				audioTrack.stop()
				audioTrack.flush()
				audioTrack.reloadStaticData()
			}
		}
	}

	inner class Track(var sampleRate:Int) {
		private val minBufferSize:Int
		private val bufferDurationNs:Long
		private val pending:LinkedBlockingQueue<SampleInfo>
		/**
		 * A one-sample silent chunk with time -1, used to start both slots and to fill a slot when
		 * the queue is empty.
		 */
		private var current = SampleInfo(shortArrayOf(0.toShort()), -1)
		private val buffers = arrayOf(current, current)

		/**
		 * bufferOffset maps a resample index to a position in the current slot; readPosition holds
		 * the last position read there.
		 */
		private var bufferOffset = 0
		private var readPosition = 0
		private var bufferIndex = 0
		private var startNanos:Long = 0
		private var baseTimeUs:Long = -1
		var throttleLimitUs = 0L
		var throttled = false
		/**
		 * when set to true, generate silence
		 */
		var muted = false
		val playedUs:Double get() {
			return this@AudioOutput.playbackPosition() * 1000000.0 / outputSampleRate
		}
		val remainingCapacity:Int get() = pending.remainingCapacity()
		val playbackTimeNs:Long get() {
			return if (startNanos >= 0) {
				System.nanoTime() - startNanos + baseTimeUs
			} else {
				baseTimeUs
			}
		}
		val playState:Int get() = audioTrack.playState
		var inputSampleRate:Int by this::sampleRate
		val state:Int get() {
			this@AudioOutput.rwLock.read {
				return if (
					this@AudioOutput.tracks.contains(this@Track)
				) {
					AudioTrack.PLAYSTATE_PLAYING
				} else {
					AudioTrack.PLAYSTATE_STOPPED
				}
			}
		}

		init {
			minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT)
			// One minimum buffer, in bytes, expressed as a duration in nanoseconds at this track's
			// rate.
			bufferDurationNs = minBufferSize * convertTime(1L, TimeUnit.SECONDS, TimeUnit.NANOSECONDS) / sampleRate
			// Holds at most five chunks; enqueue blocks while it is full.
			pending = LinkedBlockingQueue(5)
		}

		/**
		 * startNanos is reset only when the track was newly registered.
		 */
		fun activate() {
			if (addTrack(this@Track)) {
				startNanos = -1
			}
		}

		@Throws(InterruptedException::class)
		fun enqueue(audioData:ShortArray, presentationTimeUs:Long):Int {
			// While throttled, a chunk is skipped if its time times 1000 falls below
			// throttleLimitUs minus one buffer duration. Its size is still returned.
			if (!throttled || (1000 * presentationTimeUs >= throttleLimitUs - bufferDurationNs)) {
				pending.put(SampleInfo(audioData, presentationTimeUs))
			}
			return audioData.size
		}

		fun clearPending() {
			pending.clear()
		}

		fun flush() { }

		fun resetStartTime() {
			startNanos = -1L
		}

		fun resetReadIndex() {
			bufferOffset = readPosition
		}
		fun detach() {
			removeTrack(this@Track)
		}

		fun resample(buffer:ShortArray, destinationSampleRate:Int):Boolean {
			// Continues after the last sample read in the previous call.
			resetReadIndex()
			// Together with resetReadIndex, this sets the offset to one past the last sample read,
			// so consecutive calls do not overlap.
			bufferOffset += 1
			val ratio = sampleRate.toFloat() / destinationSampleRate
			val count = buffer.size
			repeat(count) {
				if (ratio == 1f) {
					buffer[it] = sampleAt(it)
				} else {
					// With 24000 Hz input and 48000 Hz output the ratio is 0.5. Output 3 gives
					// index 1.5, which blends input samples 1 and 2 half and half.
					val index = it * ratio
					val fraction = index - floor(index).toFloat()
					val nextIndex = ceil(index).toFloat().toInt()
					buffer[it] = (sampleAt(index.toInt()) * (1 - fraction) + sampleAt(nextIndex) * fraction).toInt().toShort()
				}
				if (muted) {
					buffer[it] = 0
				}
			}
			return true
		}

		/**
		 * The track alternates between two slots. An index past the end of the current slot moves
		 * the offset back by that slot's length and loads the other slot. A negative index reads
		 * from the tail of the other slot.
		 */
		fun sampleAt(index:Int):Short {
			val bufferCount = 2
			var inputIndex = index + bufferOffset
			if (inputIndex < 0) {
				val buffer = buffers[(bufferIndex + 1) % bufferCount]
				return buffer.getSample(buffer.sampleCount + inputIndex)
			}
			var buffer = buffers[bufferIndex]
			while (inputIndex >= buffer.sampleCount) {
				// switch to the other buffer and refill it from the queue, or with silence
				bufferOffset -= buffer.sampleCount
				bufferIndex = (bufferIndex + 1) % bufferCount
				// The 1 ns timeout keeps the mixer from blocking and fills the slot with silence
				// when no data is queued.
				buffers[bufferIndex] = pending.poll(1, TimeUnit.NANOSECONDS) ?: current
				if (buffers[bufferIndex].presentationTimeUs >= 0) {
					// The chunk time is stored in nanoseconds, and startNanos marks when it began
					// playing, for playbackTimeNs.
					baseTimeUs = buffers[bufferIndex].presentationTimeUs * 1000
					startNanos = System.nanoTime()
				} else {
					startNanos = -1L
				}
				inputIndex = index + bufferOffset
				buffer = buffers[bufferIndex]
			}
			readPosition = inputIndex
			return buffers[bufferIndex].getSample(readPosition)
		}
	}
}
