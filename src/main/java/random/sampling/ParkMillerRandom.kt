package random.sampling

import androidx.annotation.IntRange

/**
 * Generates random numbers using the Park-Miller algorithm.
 */
class ParkMillerRandom(private var seed: Long = System.nanoTime()) : RandomSource {
    override fun setSeed(value: Long)
    {
        seed = value
    }

    override fun getSeed(): Long {
        return seed
    }

    /**
     * Schrage's method computes seed * 16807 mod (2^31 - 1) without Int overflow, since the hi and
     * lo parts keep each product in range. Seed 1 gives 16807.
     */
    fun nextInt(): Int {
        val finalSeed = seed.toInt()
        val hiPart: Int = finalSeed / QUOTIENT
        val loPart: Int = finalSeed % QUOTIENT
        var test: Int = MULTIPLIER * loPart - REMAINDER * hiPart
        // Adding the modulus maps a non-positive result back into 1..m-1.
        if (test <= 0) {
            test += MODULUS
        }
        if (test == MODULUS) {
            test = MODULUS - 1
        }
        setSeed(test.toLong())
        return test
    }

    /**
     * Generates an INTEGER within a certain range
     * @param range The range to which generated ints are to be bounded,
     * starting from zero.
     * @return A value within [range]
     */
    fun nextBounded(@IntRange(from = 1L) range: Int): Int
    {
        // For a positive state this gives 0 until range - 1; e.g. 16807 % 10 = 7.
        return nextInt() % range
    }

    /**
     * Generates an INTEGER within a certain range
     * @param from The first value in a range of numbers (inclusive).
     * @param to The last value in a range of numbers (inclusive).
     * @return A value within the range [[from]..[to]]
     */
    fun nextIntInRange(from: Int = 0, @IntRange(from = 1L) to: Int): Int
    {
        // Example: from 3 and to 5 give nextBounded(3) + 3, so 3..5.
        return nextBounded(to - from + 1) + from
    }

    /**
     * Generates an INTEGER within a certain range
     * @param range The range of inclusive numbers which the result should be
     * restricted to.
     * @return A value within the range
     */
    fun nextInRange(range: kotlin.ranges.IntRange): Int
    {
        return nextIntInRange(range.first, range.last)
    }

    fun nextBoolean(): Boolean {
        return nextInt() % 2 == 0
    }

    fun nextFloat(): Float {
        // Divides by the modulus, giving values between 0 and 1.
        return nextInt() / MODULUS.toFloat()
    }

    fun <T> nextListElement(from: List<T>): T
    {
        return from[nextBounded(from.size)]
    }

    fun <T> nextArrayElement(from: Array<T>): T
    {
        return from[nextBounded(from.size)]
    }

    private companion object {
        const val MODULUS = Int.MAX_VALUE // m
        const val QUOTIENT = 127773   // m / a
        const val MULTIPLIER = 16807       // a
        const val REMAINDER = 2836       // m % a
    }
}
