/*
 * Declares mutable fields so decoders can fill and pass buffer records of this shape.
 */
package ly.img.android.pesdk.backend.decoder

/**
 * The values of a decoded media buffer, as in [android.media.MediaCodec.BufferInfo].
 */
interface BufferInfo {
    var offset: Int
    var flags: Int
    var size: Int
    var presentationTimeUs: Long
}
