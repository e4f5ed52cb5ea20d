/*
 * Holds a lazily built list of the regular codecs, with indexed access and a count, both read from
 * one codec-info array cached on first use.
 */
package ly.img.android.pesdk.backend.decoder.media

import android.media.MediaCodecInfo
import android.media.MediaCodecList

object MediaCodecListCompat {
    private val mediaCodecList by lazy { MediaCodecList(MediaCodecList.REGULAR_CODECS) }

    private val mediaCodecCache: Array<MediaCodecInfo> by lazy {
        mediaCodecList.codecInfos
    }
    fun get(index: Int): MediaCodecInfo = mediaCodecCache[index]

    val codecCount: Int by lazy { mediaCodecCache.size }
}
