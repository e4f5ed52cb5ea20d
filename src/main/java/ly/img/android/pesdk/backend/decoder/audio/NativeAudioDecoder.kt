package ly.img.android.pesdk.backend.decoder.audio

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Build
import android.util.Log

import app.layout.PcmAudioData
import app.layout.ResettableLazy as ReleasableLazy
import app.layout.TimeUnitConverter

import app.geometry.CloseableResource

import androidx.annotation.CheckResult
import androidx.annotation.Keep
import androidx.annotation.AnyThread

import kotlin.math.max as maxInt

import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.BufferInfo
import ly.img.android.pesdk.backend.decoder.DecoderSupportStatus
import ly.img.android.pesdk.backend.decoder.MediaDecoder

import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

/**
 * Native android audio decoder using [MediaExtractor] and a [MediaCodec] decoder
 *
 * this implementation can
 * - append TimeStamp information
 * - working without MediaMuxer, just using [MediaCodec] directly
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
open class NativeAudioDecoder @Throws(NativeAudioDecoder.InvalidAudioSource::class)
constructor(
  /**
   * Instance of an audio source
   */
  var source: AudioSource
) : MediaDecoder, CloseableResource {


  /**
   * Thrown by the constructor when the source yields no extractor or no format info.
   */
  class InvalidAudioSource : IllegalAccessException("Not a valid audio source")


  /**
   * The raw media extractor that does the work for this class
   */
  private var extractor: MediaExtractor = source.createMediaExtractor()
    ?: throw InvalidAudioSource()

  /**
   * if this value is true the decoder is ready to provide streaming information
   */
  @Volatile
  var streamFormatAvailable: Boolean = false


  private var isReleased = false

  private var currentFormat: AudioSource.FormatInfo = source.fetchFormatInfo()
    ?: throw InvalidAudioSource()

  private var inputAvailable = true

  private var outputAvailable = true


  /**
   * Stop and release each have their own try, so release still runs when stop throws.
   */
  private val decoderReference = ReleasableLazy(release = { codec: MediaCodec ->
    try {
      codec.stop()
    } catch (e: Exception) {
      e.printStackTrace()
    }

    try {
      codec.release()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }, init = ::initDecoder)


  //region Trash
  /**
   * Buffer info that is allocated but not read anywhere.
   */
  private var bufferInfo: MediaCodec.BufferInfo = MediaCodec.BufferInfo()
  //endregion


  /**
   * Stores if the decoder is potential able to work properly.
   */
  var supportStatus: DecoderSupportStatus = if (source.isValidMediaFile()) {
    DecoderSupportStatus.UNKNOWN
  } else {
    DecoderSupportStatus.CONTAINER_UNSUPPORTED
  }


  var timeToSampleMap = mutableMapOf<Long, Long>()
  /**
   * Count of the samples decoded so far, -1 after a seek until the next output buffer
   */
  var samplesCount: Long = -1L


  @CheckResult
  private fun getDecoder(): MediaCodec {
    // Records whether a codec could be created and configured for this mime type; failures are
    // rethrown after the status is set.
    return try {
      val decoder = MediaCodec.createDecoderByType(currentFormat.mimeType)
      decoder.configure(currentFormat.native, null, null, 0)
      supportStatus = DecoderSupportStatus.CODEC_SUPPORTED
      decoder
    } catch (e1: Exception) {
      supportStatus = DecoderSupportStatus.CODEC_UNSUPPORTED
      throw e1
    }
  }

  val bufferSize: Int get() = currentFormat.bufferSize

  private fun initDecoder(): MediaCodec {
    val decoder = getDecoder()
    decoder.start()
    // A freshly started codec can accept input again.
    inputAvailable = true
    outputAvailable = true

    return decoder
  }

  override fun createSampleBuffer(): ByteBuffer = ByteBuffer.allocate(currentFormat.bufferSize)

  private fun queueInput(decoder: MediaCodec): Int {
    val bufferIndex = decoder.dequeueInputBuffer(DECODER_TIMEOUT)

    if (bufferIndex >= 0) {
      var sampleSize: Int = 0
      decoder.getInputBuffer(bufferIndex)?.let { inputBuffer ->
        sampleSize = extractor.readSampleData(inputBuffer, 0)
      }
      /** Check if buffer is valid.  */
      if (sampleSize >= 0) {
        decoder.queueInputBuffer(
          bufferIndex,
          0,
          sampleSize,
          extractor.sampleTime,
          0
        )
        // The extractor advances only after its sample has been queued.
        extractor.advance()
        return INPUT_TAKEN
      } else {
        /**
         * If the sample size is less than 0 then we cant provide a valid buffer
         */
        decoder.queueInputBuffer(
          bufferIndex,
          0,
          0,
          0,
          MediaCodec.BUFFER_FLAG_END_OF_STREAM
        )
        return INPUT_END
      }
    } else if (bufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
      return INPUT_EVENT
    } else {
      return INPUT_TIMEOUT
    }
  }


  private inline fun drainOutput(
    startUs: Long = -1L,
    endUs: Long = -1L,
    codec: MediaCodec,
    buffer: Any?,
    isByteOutput: Boolean = false,
    onFrame: (BufferInfo, Any) -> Unit
  ): Int {
    val info = MediaCodec.BufferInfo()
    val outputIndex = codec.dequeueOutputBuffer(info, DECODER_TIMEOUT)

    when (outputIndex) {
      MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
        Log.d(javaClass.simpleName, "INFO_OUTPUT_BUFFERS_CHANGED")
      }
      MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
        // Output data from here on follows the new format; the track index of the old format is
        // kept.
        streamFormatAvailable = true
        // Subsequent data will conform to new format.
        val newFormat = codec.outputFormat
        currentFormat = AudioSource.parseFormatInfo(newFormat, currentFormat.trackIndex)
      }
      MediaCodec.INFO_TRY_AGAIN_LATER -> {
        Log.d(javaClass.simpleName, "dequeueOutputBuffer timed out! ${source.fetchMetadata().title}")
        return OUTPUT_TIMEOUT
      }
      else -> if (outputIndex >= 0) {
        if (samplesCount < 0) {
          // Right after a seek (samplesCount < 0), the running count is resynced. It uses the
          // count recorded for this exact timestamp if one exists. Otherwise it is estimated from
          // the time, e.g. 500000 us at 44100 Hz gives 500000 * 44100 / 1000000 = 22050 samples.
          samplesCount = timeToSampleMap[info.presentationTimeUs] ?: info.presentationTimeUs * currentFormat.sampleRate / 1000000L
          Log.i("AudioShift", "Correction after Seek")
        } else {
          // Records the sample count reached at each output timestamp, so a later seek that lands
          // on the same timestamp resumes the exact count rather than an estimate.
          timeToSampleMap[info.presentationTimeUs] = samplesCount
        }

        // The timestamp is rebuilt from the sample count (converted from nanoseconds to
        // microseconds), so consecutive buffers line up with no gaps. 22050 samples at 44100 Hz
        // give 500000 us.
        val newPresentationTimeUs = TimeUnitConverter.convert(PcmAudioData.indexToTime(
          index = samplesCount,
          sampleRate = currentFormat.sampleRate
        ), TimeUnit.NANOSECONDS, TimeUnit.MICROSECONDS)

        val firstSampleIndex = samplesCount
        // Assumes 16-bit PCM: 2 bytes per sample per channel. A 4096-byte stereo buffer advances
        // the count by 4096 / 2 / 2 = 1024 samples.
        samplesCount += info.size / 2 / currentFormat.channelCount

        if (newPresentationTimeUs != info.presentationTimeUs) {
          info.presentationTimeUs = newPresentationTimeUs
        }


        // A negative startUs turns the lower bound off. Note that the upper bound is also off when
        // endUs is 0, not only when it is negative.
        val isLargerThanStart = startUs < 0 || info.presentationTimeUs >= startUs
        val isSmallerThanEnd = endUs <= 0 || info.presentationTimeUs <= endUs

        if (info.size != 0 && isLargerThanStart && isSmallerThanEnd) {
          var output: Any? = null
          codec.getOutputBuffer(outputIndex)?.let { outputBuffer ->
            outputBuffer.position(info.offset)

            if (isByteOutput) {
              val byteBuffer: ByteArray = (buffer as? ByteArray)?.let {
                // The caller's array is reused only if its length matches exactly; otherwise a
                // fresh array is allocated and passed to onFrame.
                if (it.size == info.size) it else null
              } ?: ByteArray(info.size)
              outputBuffer.get(byteBuffer)
              output = byteBuffer
            } else {
              val shortBuffer: ShortArray = (buffer as? ShortArray)?.let {
                if (it.size == info.size / 2) it else null
              } ?: ShortArray(info.size / 2)
              outputBuffer.order(AudioSource.PCM_BYTE_ORDER).asShortBuffer().get(shortBuffer)
              output = shortBuffer
            }
            outputBuffer.clear()
          }

          // The codec buffer is returned before onFrame runs, so the callback only ever sees the
          // copied array.
          codec.releaseOutputBuffer(outputIndex, false)
          return if (output != null) {
            onFrame(AudioBufferInfo(
              info = info,
              firstSampleIndex = firstSampleIndex,
              sampleRate = currentFormat.sampleRate,
              channelCount = currentFormat.channelCount
            ), output)
            // The end-of-stream flag can arrive on a buffer that also carries data, so the data is
            // delivered first and OUTPUT_END is returned afterwards.
            if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0) { OUTPUT_FETCHED
            } else { OUTPUT_END }
          } else {
            if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0) { OUTPUT_FETCHED
            } else { OUTPUT_END }
          }
        } else {
          codec.releaseOutputBuffer(outputIndex, false)
          return if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0) { OUTPUT_SKIPPED
          } else { OUTPUT_END }
        }
      }
    }

    return OUTPUT_EVENT
  }

  /**
   * Fetch the next raw data block until the decoder is end of stream
   *
   * @param onFrameReached  will be called every time a decoded frame is extracted
   * @return false once the end of the stream is reached
   */
  @Throws(IOException::class)
  override fun pullNextRawData(onFrameReached: (BufferInfo, ByteArray) -> Unit): Boolean {
    return pullNextRawData(isByteOutput = true) { info, buffer ->
      onFrameReached(info, buffer as ByteArray)
    }
  }

  @SuppressLint("WrongConstant")
  override fun pullNextSampleData(buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
    val sampleSize = extractor.readSampleData(buffer, 0)

    // At end of stream readSampleData returns a negative size, which is reported as 0 with the
    // end-of-stream flag added.
    info.size = maxInt(sampleSize, 0)
    info.flags = extractor.sampleFlags
    if (sampleSize < 0) {
      info.flags = info.flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
    }
    info.presentationTimeUs = extractor.sampleTime
    info.offset = 0
    extractor.advance()
  }

  @Keep
  @AnyThread
  @Throws(Throwable::class)
  public fun finalize() {
    // Only logs; nothing is freed here.
    if (!isReleased) {
      Log.e(javaClass.simpleName, "Leak of resource. You need to call release()")
    }
  }

  @CheckResult
  override fun release() {
    // Repeated calls do nothing, so release is idempotent.
    if (isReleased) {
      return
    } else {
      isReleased = true
      decoderReference.release()

      extractor.release()
    }
  }


  fun seekTo(timeUs: Long, mode: Int = MediaExtractor.SEEK_TO_PREVIOUS_SYNC) {
    // Pulls up to 30 blocks so that currentFormat holds the decoder's output format (sample rate,
    // channel count) before sample counts are resynced.
    if (!streamFormatAvailable) {
      var attempts = 30
      while (!streamFormatAvailable && attempts-- > 0) {
        pullNextRawData {_,_ -> }
      }
    }

    extractor.seekTo(timeUs, mode)
    // -1 tells drainOutput to resync samplesCount on the next output buffer.
    samplesCount = -1
    try {
      // valueIfCreated avoids creating and starting a codec just to flush it.
      decoderReference.valueIfCreated?.flush()
    } catch (exception: Exception) {
      exception.printStackTrace()
    }
    // Re-enables pulling even if end of stream had been reached before the seek.
    inputAvailable = true
    outputAvailable = true
  }

  override fun streamingFormat(): MediaFormat {
    if (!streamFormatAvailable) {
      var attempts = 30
      while (!streamFormatAvailable && attempts-- > 0) {
        pullNextRawData { _, _ -> }
      }
      // The probing pulls consumed data, so the stream is rewound to the start.
      seekTo(0L)
    }
    return currentFormat.native
  }

  /**
   * Fetch the next raw data block until the decoder is end of stream
   *
   * @param buffer          the buffer which stored the data
   * @param onFrameReached  will be called every time a decoded frame is extracted
   * @param isByteOutput    if true the Buffer will extracted as byte data, otherwise as short data
   * @return false once the end of the stream is reached
   */
  @Throws(IOException::class)
  fun pullNextRawData(
    startUs: Long = -1L,
    endUs: Long = -1L,
    buffer: Any? = null,
    isByteOutput: Boolean,
    onFrameReached: (BufferInfo, Any) -> Unit
  ): Boolean {
    val codec = decoderReference.value

    /** Once the decoder has delivered the end of the stream, don't call this function again. */
    if (outputAvailable) {
      try {
        /**
         * Queue input and drain output until the output no longer times out.
         */
        var returnValue: Int
        do {
          /** Put input data into decoder, and get output **/
          val inputStatus = if (inputAvailable) queueInput(codec) else INPUT_END
          if (inputStatus == INPUT_TIMEOUT) {
            Log.e("Audio", "inputTimeOut ... ${source.fetchMetadata().title}")
          }
          // Once end of stream has been queued, no more input is read and later calls only drain
          // the codec. A seek resets this.
          inputAvailable = inputStatus != INPUT_END
          // Output is drained even when no input buffer was free, so buffers can free up.
          returnValue = if (inputStatus != INPUT_ERROR) {
            drainOutput(
              startUs = startUs,
              endUs = endUs,
              codec = codec,
              buffer = buffer,
              isByteOutput = isByteOutput,
              onFrame = onFrameReached
            )
          } else {
            OUTPUT_TIMEOUT
          }
        } while (returnValue == OUTPUT_TIMEOUT)
        // OUTPUT_FETCHED, OUTPUT_SKIPPED and OUTPUT_EVENT all return true; only OUTPUT_END stops
        // the caller.
        outputAvailable = returnValue != OUTPUT_END
        return outputAvailable
      } catch (exception: Exception) {
        // A failure after decoding already worked becomes DECODING_CRASHED; any other failure
        // becomes DECODING_UNSUPPORTED. The exception is always rethrown.
        supportStatus = when (supportStatus) {
          DecoderSupportStatus.DECODING_SUPPORTED -> DecoderSupportStatus.DECODING_CRASHED
          DecoderSupportStatus.DECODING_CRASHED -> DecoderSupportStatus.DECODING_CRASHED
          else -> DecoderSupportStatus.DECODING_UNSUPPORTED
        }
        throw exception
      }
    } else {
      return false
    }
  }

  /**
   * Fetch the next raw data block until the decoder is end of stream
   *
   * @param buffer          the buffer which stored the data
   * @param onFrameReached  will be called every time a decoded frame is extracted
   * @return false once the end of the stream is reached
   */
  @Throws(IOException::class)
  fun pullNextShortData(
    startUs: Long = -1L,
    endUs: Long = -1L,
    buffer: ShortArray? = null,
    onFrameReached: (BufferInfo, ShortArray) -> Unit
  ): Boolean {
    return pullNextRawData(startUs = startUs, endUs = endUs, buffer = buffer, isByteOutput = false) { info, buffer ->
      onFrameReached(info, buffer as ShortArray)
    }
  }

  /**
   * Returns all information about the samples intern format
   */
  val format: AudioSource.FormatInfo
    get() = currentFormat


  /**
   * Possible Source types.
   */
  enum class SOURCE_TYPE {
    RESOURCE,
    ASSET,
    URI,
    NONE
  }

  /**
   * Implements [BufferInfo] with the values of a [android.media.MediaCodec.BufferInfo] plus [sampleRate] and [channelCount]
   *
   * @param info all values of this instance will become cloned to this
   */
  class AudioBufferInfo(
    info: android.media.MediaCodec.BufferInfo,
    /**
     * Index of the first sample in this Buffer
     */
    firstSampleIndex: Long,
    /**
     * The samplesRate of the current format
     */
    sampleRate: Int,
    /**
     * The channel count of the current format
     */
    channelCount: Int
  ) : BufferInfo {

    /**
     * Set all the value of the BufferInfo
     *
     * @param offset             see [android.media.MediaCodec.BufferInfo.offset]
     * @param size               see [android.media.MediaCodec.BufferInfo.size]
     * @param presentationTimeUs see [android.media.MediaCodec.BufferInfo.presentationTimeUs]
     * @param flags              see [android.media.MediaCodec.BufferInfo.flags]
     * @param sampleRate         see [sampleRate]
     * @param channelCount       see [channelCount]
     */
    fun set(
      offset: Int,
      size: Int,
      presentationTimeUs: Long,
      flags: Int,
      firstSampleIndex: Long,
      sampleRate: Int = this.sampleRate,
      channelCount: Int = this.channelCount
    ) {
      this.size = size
      this.flags = flags
      this.offset = offset
      this.presentationTimeUs = presentationTimeUs
      this.firstSampleIndex = firstSampleIndex
      // With 4096 bytes of stereo data starting at index 0, the last index is 0 + 4096 / 2 / 2 - 1
      // = 1023. An empty buffer gives firstSampleIndex - 1.
      this.lastSampleIndex = firstSampleIndex + size / 2 / channelCount - 1
      this.channelCount = channelCount
      this.sampleRate = sampleRate
    }

    /**
     * Index of the last sample in this Buffer
     */
    var lastSampleIndex: Long = 0
    /**
     * Index of the first sample in this Buffer
     */
    var firstSampleIndex: Long = 0
    /**
     * The samplesRate of the current format
     */
    var sampleRate: Int = 0

    /**
     * The channel count of the current format
     */
    var channelCount: Int = 0
    override var offset: Int = 0
    override var flags: Int = 0
    override var size: Int = 0
    override var presentationTimeUs: Long = 0

    init {
      set(info.offset, info.size, info.presentationTimeUs, info.flags, firstSampleIndex, sampleRate, channelCount)

      this.sampleRate = sampleRate
      this.channelCount = channelCount
    }
  }

  /**
   * Input and output codes share numeric values (for example, INPUT_EVENT and OUTPUT_FETCHED are
   * both 2), so only compare codes within the same family.
   */
  companion object {
    /**
     * Signal for [.queueInput], that input data was queued.
     */
    const val INPUT_TAKEN = 1

    /**
     * Signal for [.queueInput], that the end of the stream was reached.
     */
    const val INPUT_END = 0

    /**
     * Signal for [.queueInput], that no input buffer was available in time.
     */
    const val INPUT_EVENT = 2

    /**
     * Signal for [.queueInput], that dequeuing an input buffer returned another status.
     */
    const val INPUT_TIMEOUT = 3

    /**
     * Signal for [.queueInput] that the DecoderState is broken.
     */
    const val INPUT_ERROR = 4

    /**
     * Signal for [.drainOutput] that media decode could fetched the next decoded data block.
     */
    const val OUTPUT_FETCHED = 2

    /**
     * Signal for [.drainOutput] that the decoded block data is out of range.
     */
    const val OUTPUT_SKIPPED = 3

    /**
     * Signal for [.drainOutput] that the end of the stream was reached.
     */
    const val OUTPUT_END = 1

    /**
     * Signal for [.drainOutput] that the media decoder requested for renew the decoder
     * configuration or some direct output buffer changes.
     */
    const val OUTPUT_EVENT = 4

    /**
     * Signal for [.drainOutput] that the media decoder has currently no next decoded
     * data block and timed out.
     */
    const val OUTPUT_TIMEOUT = 5

    /**
     * Set a common decoder decoding timeout for the whole class.
     */
    val DECODER_TIMEOUT = 10000L
  }
}
