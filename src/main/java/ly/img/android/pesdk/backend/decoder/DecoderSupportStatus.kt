/*
 * Lists the outcomes a media decoder can report, from container and codec checks to decoding
 * results.
 */
package ly.img.android.pesdk.backend.decoder

/**
 * How far a media decoder got with its source: the container, the codec and the decoding itself.
 */
enum class DecoderSupportStatus {
    UNKNOWN,
    CONTAINER_UNSUPPORTED,
    CODEC_SUPPORTED,
    CODEC_UNSUPPORTED,
    DECODING_SUPPORTED,
    DECODING_CRASHED,
    DECODING_UNSUPPORTED
}
