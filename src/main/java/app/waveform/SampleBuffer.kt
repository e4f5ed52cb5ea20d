/*
 * Reads a strided run of samples at a fractional position, clamping at both ends and interpolating
 * between neighbours.
 */
package app.waveform

// Simple linear interpolation
class SampleBuffer(
    var samples: ShortArray,
    var offset: Int,
    var steps: Int,
    var monotonicBuffer: FloatArray
) {
    /**
     * Computed once, so reassigning samples or steps later does not update it. With 10 samples and
     * steps 2, it is 5.
     */
    val length: Int = samples.size / steps

    init {
        prepare()
    }

    fun prepare() {
    }

    fun sampleAt(x: Float): Short {
        if (length < 2) return samples.firstOrNull() ?: 0

        if (x <= 0) return samples[offset]
        if (x >= length - 1) return samples[offset + (length - 1) * steps]
        val floorX = x.toInt()

        if (x == floorX.toFloat()) return samples[offset + floorX * steps]

        val frac = x - floorX

        val x1 = samples[floorX * steps + offset].toInt()
        val x2 = samples[offset + (floorX + 1) * steps].toInt()

        // With x 1.25, x1 100 and x2 200: 0.75 × 100 + 0.25 × 200 = 125.
        return ((1 - frac) * x1 + frac * x2).toInt().toShort()
    }
}
