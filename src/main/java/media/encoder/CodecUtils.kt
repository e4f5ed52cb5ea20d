/*
 * Chooses and configures Android MediaCodec encoders and decoders. For video, selectConfig asks
 * createVideoConfig for a configured encoder. createVideoConfig gets a codec from
 * createEncoderCodec, which asks findEncoderName; it fits a size to the codec's alignment and
 * range limits, configures the codec, and on failure retries with that codec's name excluded.
 * createDecoder and findDecoderName pick a decoder by size and frame rate. For audio,
 * createEncoder tries every combination of best-format values and fixed fallbacks until an AAC
 * encoder configures.
 */
package media.encoder

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.util.Log
import app.layout.ValueHolder
import java.io.IOException
import kotlin.math.absoluteValue
import kotlin.math.roundToInt
import kotlin.reflect.KClass
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.media.MediaCodecListCompat

object CodecUtils {

    /**
     * Sentinel placed in the exclusion list once createEncoderCodec has used its by-type fallback,
     * so a failed fallback is not attempted again in the same retry loop.
     */
    private const val encoderMimeMarker = "[MIME_TYPE_ENCODER]"

    /********************** Video **********************/

    object VideoEncoder {

        private const val VIDEO_MIME_TYPE = "video/avc"

        /**
         * Result of a successful configuration; the holder owns the configured codec, and the
         * caller must release it.
         */
        class VideoEncoderConfig(
            val codec: MediaCodec,
            val format: MediaFormat,
            val rotation: Int = 0,
        ) {
            /**
             * Width and height are read once from the configured format, so they reflect the size
             * chosen by createVideoConfig, not the requested size.
             */
            val width: Int = format.getInteger(MediaFormat.KEY_WIDTH)
            val height: Int = format.getInteger(MediaFormat.KEY_HEIGHT)
            val pixelCount: Int = width * height
            /**
             * Any nonzero hint counts as rotated; selectConfig only ever passes 0 or 90.
             */
            val rotated: Boolean = rotation != 0
        }

        /**
         * Returns a configured encoder; with allowRotation it also tries the swapped size and
         * keeps whichever codec accepted more pixels, releasing the other codec.
         */
        fun selectConfig(
            width: Int,
            height: Int,
            bitRate: Int,
            frameRate: Int,
            iFrameIntervalInSeconds: Int,
            mimeType: String = VIDEO_MIME_TYPE,
            allowRotation: Boolean = false,
        ): VideoEncoderConfig {
            val normalConfig = createVideoConfig(width, height, bitRate, frameRate, iFrameIntervalInSeconds, mimeType, 0)

            if (allowRotation) {
                // Width and height are swapped and the hint is 90, so a codec limited in one
                // dimension can still encode a portrait frame as landscape.
                val rotatedConfig = createVideoConfig(height, width, bitRate, frameRate, iFrameIntervalInSeconds, mimeType, 90)

                // Example: normal fits 1,000,000 pixels and rotated fits 2,073,600, so the rotated
                // config is returned. On a tie the normal config is kept.
                if (normalConfig.pixelCount < rotatedConfig.pixelCount) {
                    normalConfig.codec.release()
                    return rotatedConfig
                }
                rotatedConfig.codec.release()
            }

            return normalConfig
        }

        /**
         * Loops until a codec configures; each failing named codec is added to excludedCodecNames,
         * so the loop ends when none are left or a name repeats.
         */
        private fun createVideoConfig(
            width: Int,
            height: Int,
            bitRate: Int,
            frameRate: Int,
            iFrameIntervalInSeconds: Int,
            mimeType: String,
            orientationHint: Int,
        ): VideoEncoderConfig {
            val excludedCodecNames = mutableListOf<String>()
            // createEncoderCodec writes the name of the codec it tried into this holder, so the
            // catch block knows which codec to exclude.
            val codecName = ValueHolder<String?>(null)

            while (true) {
                try {
                    // A null codec becomes an exception, which the catch rethrows if no new name
                    // was recorded.
                    val encoder = createEncoderCodec(mimeType, width, height, excludedCodecNames, codecName)
                        ?: throw RuntimeException("This device does not support video encoding, this is against the AOSP CTS requirements.")
                    val videoCap = encoder.codecInfo.getCapabilitiesForType(mimeType).videoCapabilities

                    val videoWidthRange = videoCap.supportedWidths
                    val alignment = videoCap.widthAlignment
                    // Snap the width to the codec's width alignment.
                    val alignedWidth = width.let {
                        val offset = it / alignment.toFloat()

                        // Widths below half the alignment drop to a multiple below; the rest round
                        // up. With width 1080 and alignment 16: 1080 % 16 = 8, delta 8, giving
                        // 1088. With width 1920, delta is 16 and 16 % 16 = 0, so 1920 stays.
                        if (offset < 0.5f) {
                            it - it%alignment
                        } else {
                            val delta = alignment - it % alignment
                            it + delta%alignment
                        }
                    }

                    // The search starts at the aligned width, capped at the codec's maximum width.
                    val initWidth = videoWidthRange.upper.coerceAtMost(alignedWidth)
                    val aspectRatio = width.toFloat() / height.toFloat()

                    // These start at the requested size, so if the width range is empty the format
                    // keeps the requested width and height.
                    var checkHeight = height
                    var checkWidth = width
                    var aspectRatioDif = Float.MAX_VALUE

                    val minWidth = videoWidthRange.lower
                    val widthStep = videoCap.widthAlignment

                    // Walk down the supported widths and keep the size closest to the requested aspect ratio.
                    for (l in (initWidth downTo minWidth step widthStep)) {
                        // Height for this width keeps the requested aspect ratio, then snaps to
                        // the height alignment with the same rule used for the width.
                        val h = (l / aspectRatio).roundToInt().let {
                            val heightAlignment = videoCap.heightAlignment
                            if (it / heightAlignment.toFloat() < 0.5f) {
                                it - it % heightAlignment
                            } else {
                                it + (heightAlignment - it % heightAlignment) % heightAlignment
                            }
                        }
                        val videoHeightRange = videoCap.getSupportedHeightsFor(l)
                        // The height is clamped to what the codec allows for this particular
                        // width.
                        val videoHeight = videoHeightRange.clamp(h)
                        val fail = (l / videoHeight.toFloat() - aspectRatio).absoluteValue
                        // Only a strictly smaller error replaces the best size, so ties keep the
                        // larger width. Example: for 1920x1080 with both alignments 2, the first
                        // width 1920 gives height 1080 and error 0, and no later width can beat
                        // it.
                        if (aspectRatioDif > fail) {
                            checkWidth = l
                            checkHeight = videoHeight
                            aspectRatioDif = fail
                        }
                    }

                    val videoBitRateRange = videoCap.bitrateRange
                    // The requested bit rate is forced into the codec's supported range.
                    val checkedBitRate = videoBitRateRange.clamp(bitRate)
                    val letConfigFormat =
                        MediaFormat.createVideoFormat(mimeType, checkWidth, checkHeight).apply {
                            // The surface color format means frames are fed through an input
                            // Surface rather than through byte buffers.
                            setInteger(
                                MediaFormat.KEY_COLOR_FORMAT,
                                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface,
                            )
                            setInteger(MediaFormat.KEY_BIT_RATE, checkedBitRate)
                            setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
                            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameIntervalInSeconds)
                        }

                    // With no output surface and no crypto, the encode flag makes this an encoder
                    // configuration; a rejected format throws into the catch.
                    encoder.configure(
                        letConfigFormat,
                        null,
                        null,
                        MediaCodec.CONFIGURE_FLAG_ENCODE,
                    )

                    return VideoEncoderConfig(encoder, letConfigFormat, orientationHint)
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    // Uses the name from the latest attempt, which may be encoderMimeMarker after
                    // a by-type fallback.
                    val failedName = codecName.value
                    // Rethrows when no codec was identified or the same name failed twice;
                    // otherwise the next pass skips this codec.
                    if (failedName == null || failedName in excludedCodecNames) throw exception
                    excludedCodecNames.add(failedName)
                }
            }
        }

        /**
         * Prefers a decoder named by findDecoderName and otherwise lets the platform pick one by
         * MIME type.
         */
        @Throws(IOException::class)
        fun createDecoder(videoFormat: VideoSource.FormatInfo, excludedCodecs: List<String>? = null): MediaCodec {
            val foundCodecName = findDecoderName(
                videoFormat.mimeType,
                videoFormat.width,
                videoFormat.height,
                videoFormat.frameRate,
                excludedCodecs,
            )

            return if (foundCodecName != null) {
                Log.i("VESDK", "Used codec is $foundCodecName")
                MediaCodec.createByCodecName(foundCodecName)
            } else {
                MediaCodec.createDecoderByType(videoFormat.mimeType)
            }
        }

        @Throws(IOException::class)
        private fun createEncoderCodec(
            mimeType: String,
            outputWidth: Int,
            outputHeight: Int,
            excludedCodecs: List<String>? = null,
            codecNameReturn: ValueHolder<String?>? = null,
        ): MediaCodec? {
            // When a name is found it is recorded before creation, so a failure during creation
            // can still be excluded by the caller.
            val foundCodecName = findEncoderName(mimeType, outputWidth, outputHeight, excludedCodecs)

            val encoder: MediaCodec? = if (foundCodecName != null) {
                codecNameReturn?.value = foundCodecName
                val codecByName = MediaCodec.createByCodecName(foundCodecName)
                if (codecByName != null) {
                    return codecByName
                } else {
                    null
                }
            } else {
                null
            }

            // The by-type fallback runs only when a non-null exclusion list is passed and the
            // marker is not yet in it; createVideoConfig always passes a list.
            return if (encoder == null && (excludedCodecs != null && !excludedCodecs.contains(encoderMimeMarker))) {
                codecNameReturn?.value = encoderMimeMarker
                MediaCodec.createEncoderByType(VIDEO_MIME_TYPE)
            } else {
                null
            }
        }

        /**
         * Returns the first decoder that supports the size and frame rate in either orientation.
         * Otherwise it returns the first decoder whose maximum width and height cover the size
         * without rotation, or null.
         */
        fun findDecoderName(
            mimeType: String,
            outputWidth: Int,
            outputHeight: Int,
            frameRate: Double,
            excludedCodecs: List<String>? = null,
        ): String? {
            var foundCodecName: String? = null
            for (i in 0 until MediaCodecListCompat.codecCount) {
                val codecInfo = MediaCodecListCompat.get(i)
                // Encoders and excluded names are skipped; a null exclusion list excludes nothing.
                if (!codecInfo.isEncoder && (excludedCodecs == null || !excludedCodecs.contains(codecInfo.name))) {
                    for (type in codecInfo.supportedTypes) {
                        // MIME types are compared without regard to case.
                        if (type.equals(mimeType, ignoreCase = true)) {
                            val codecCapabilities = codecInfo.getCapabilitiesForType(mimeType)
                            val videoCapabilities = codecCapabilities.videoCapabilities

                            when {
                                videoCapabilities.areSizeAndRateSupported(outputWidth, outputHeight, frameRate) ||
                                    videoCapabilities.areSizeAndRateSupported(outputHeight, outputWidth, frameRate) -> {
                                    return codecInfo.name
                                }

                                // Only the first such size-only match is kept, and a later full
                                // match still wins through the early return above.
                                foundCodecName == null &&
                                    videoCapabilities.supportedWidths.upper >= outputWidth &&
                                    videoCapabilities.supportedHeights.upper >= outputHeight -> {
                                    foundCodecName = codecInfo.name
                                }
                            }
                        }
                    }
                }
            }
            return foundCodecName
        }

        /**
         * Returns an encoder that supports the exact size at once. Otherwise it returns the codec
         * last recorded by the area comparison below, or null if no encoder has the MIME type.
         */
        private fun findEncoderName(
            mimeType: String,
            outputWidth: Int,
            outputHeight: Int,
            excludedCodecs: List<String>? = null,
        ): String? {
            var foundCodecName: String? = null

            for (i in 0 until MediaCodecList.getCodecCount()) {
                val codecInfo = MediaCodecList.getCodecInfoAt(i)
                if (!codecInfo.isEncoder) {
                    continue
                }

                if (excludedCodecs != null && excludedCodecs.contains(codecInfo.name)) {
                    continue
                }

                // Both arrays are recreated for each codec, so currentSize starts at 0x0 for every
                // codec.
                val currentSize = intArrayOf(0, 0)
                val encoderSize = intArrayOf(0, 0)

                for (type in codecInfo.supportedTypes) {
                    if (type.equals(mimeType, ignoreCase = true)) {
                        val codecCapabilities = codecInfo.getCapabilitiesForType(mimeType)
                        val videoCapabilities = codecCapabilities.videoCapabilities
                        // An exact size match ends the whole search immediately.
                        val isSizeSupported = videoCapabilities.isSizeSupported(outputWidth, outputHeight)

                        if (isSizeSupported) {
                            return codecInfo.name
                        }

                        encoderSize[0] = outputWidth
                        encoderSize[1] = outputHeight
                        val widthRange = videoCapabilities.supportedWidths
                        val heightRange = videoCapabilities.supportedHeights
                        val maxWidth = widthRange.upper
                        val maxHeight = heightRange.upper

                        // Scale the requested size down into the codec's supported range.
                        if (encoderSize[0] > maxWidth || encoderSize[1] > maxHeight) {
                            // coerceAtLeast applies to the maximum, so the divisor is at least 1
                            // and a zero maximum cannot cause division by zero.
                            val widthRatio = encoderSize[0] / maxWidth.toFloat().coerceAtLeast(1f)
                            val heightRatio = encoderSize[1] / maxHeight.toFloat().coerceAtLeast(1f)
                            if (widthRatio <= heightRatio) {
                                val previousWidth = encoderSize[0]
                                encoderSize[0] = maxWidth
                                encoderSize[1] = ((encoderSize[1] * maxWidth).toDouble() / previousWidth).roundToInt()
                            } else {
                                val previousHeight = encoderSize[1]
                                encoderSize[1] = maxHeight
                                encoderSize[0] = ((encoderSize[0] * maxHeight).toDouble() / previousHeight).roundToInt()
                            }
                        }

                        // A strictly larger area replaces the stored size and name.
                        if (encoderSize[0] * encoderSize[1] > currentSize[0] * currentSize[1]) {
                            currentSize[0] = encoderSize[0]
                            currentSize[1] = encoderSize[1]
                            foundCodecName = codecInfo.name
                        }
                    }
                }
            }
            return foundCodecName
        }
    }

    /********************** Audio **********************/

    object AudioEncoder {

        /**
         * Pairs a value type with ordered fallback values; a null fallback means the key is left
         * out of the format.
         */
        class FallbackRule<T : Any>(
            val type: KClass<T>,
            vararg val fallbacks: T?,
        )

        /**
         * Option counts per key, each being its fallbacks plus the best format's own value: MIME
         * 2, sample rate 3, channel count 3, channel mask 2, bit rate 2, for 72 combinations.
         */
        private val fallbackRules: Array<Pair<String, FallbackRule<*>>> = arrayOf(
            MediaFormat.KEY_MIME to FallbackRule(String::class, MediaFormat.MIMETYPE_AUDIO_AAC),
            MediaFormat.KEY_SAMPLE_RATE to FallbackRule(Int::class, 48000, 44100),
            MediaFormat.KEY_CHANNEL_COUNT to FallbackRule(Int::class, 2, 1),
            MediaFormat.KEY_CHANNEL_MASK to FallbackRule(Int::class, null),
            MediaFormat.KEY_BIT_RATE to FallbackRule(Int::class, 128_000),
        )

        private fun fallbackCount(index: Int) = fallbackRules[index].second.fallbacks.size

        /**
         * Decodes a loop counter as a mixed-radix number, one digit per rule. A result of -1
         * selects the best format's value, and 0 or more selects that fallback.
         */
        fun fallbackIndex(loop: Int, maskIndex: Int): Int {
            val maskSize = fallbackCount(maskIndex) + 1
            // repeatTimes is the product of the option counts of all earlier rules. For maskIndex
            // 2 that is 2 x 3 = 6.
            val repeatTimes = (0 until maskIndex).fold(1) { acc, n -> acc * (fallbackCount(n) + 1) }
            // Example: loop 7 gives rule 0 7 % 2 - 1 = 0 (first fallback), rule 1 7 / 2 % 3 - 1 =
            // -1 (best value), and rule 2 7 / 6 % 3 - 1 = 0 (two channels). Loop 0 uses only best
            // values.
            return loop / repeatTimes % maskSize - 1
        }

        /** Tries every combination of the best format's values and the fallbacks until an encoder can be configured. */
        fun createEncoder(bestAudioFormat: MediaFormat): MediaCodec {
            // loopCount is the product of all option counts, so every combination is visited
            // exactly once.
            var loopCount = 1
            for (index in fallbackRules.indices) {
                loopCount *= fallbackCount(index) + 1
            }

            for (currentLoop in 0 until loopCount) {
                try {
                    val combinedFormat = MediaFormat().apply {
                        for (i in fallbackRules.indices) {
                            val (key, rule) = fallbackRules[i]
                            val fallbackIndex = fallbackIndex(currentLoop, i)
                            when (rule.type) {
                                String::class -> {
                                    // If the best format lacks the key, getString gives null and
                                    // the key is left unset.
                                    val value = if (fallbackIndex == -1) {
                                        bestAudioFormat.getString(key)
                                    } else {
                                        rule.fallbacks[fallbackIndex]
                                    }
                                    if (value != null) {
                                        setString(key, value as String)
                                    }
                                }

                                Int::class -> {
                                    val value = if (fallbackIndex == -1) {
                                        // getInteger throws when the key is missing, and the catch
                                        // below then moves on to the next combination.
                                        bestAudioFormat.getInteger(key)
                                    } else {
                                        rule.fallbacks[fallbackIndex]
                                    }
                                    if (value != null) {
                                        setInteger(key, value as Int)
                                    }
                                }

                                else -> {
                                    // NotImplementedError is an Error, not an Exception, so it
                                    // escapes the catch below instead of advancing the loop.
                                    throw NotImplementedError("AutoFallbackRule type is not implemented.")
                                }
                            }
                        }

                        // The MIME type is always set here, overriding whatever the MIME rule
                        // selected.
                        setString(MediaFormat.KEY_MIME, AUDIO_MIME_TYPE)
                        // Caps the encoder's input buffer size at 32768 bytes.
                        setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 32768)
                    }

                    // A codec that fails to configure is discarded by the catch, and the next
                    // combination creates a new one.
                    val encoder = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE)
                    encoder.configure(combinedFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                    return encoder
                } catch (ignored: Exception) {
                    // Try the next fallback combination.
                }
            }

            // Reached only after all combinations have failed to create or configure an encoder.
            throw IllegalStateException("AudioEncoder not supported")
        }

        private const val AUDIO_MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC
    }
}
