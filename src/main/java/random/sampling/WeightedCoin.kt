/*
 * Flips true with odds trueChance to falseChance, using its own seedable ParkMillerRandom.
 */
package random.sampling

class WeightedCoin(
    val falseChance: Int = 1,
    val trueChance: Int = 1
) : RandomSource {

    val random = ParkMillerRandom()

    override fun setSeed(value: Long) {
        random.setSeed(value)
    }

    override fun getSeed(): Long {
        return random.getSeed()
    }

    fun flip(): Boolean
    {
        // Draws from 0 up to the sum minus 1; e.g. 1 and 3 give true for 1, 2 and 3.
        return random.nextBounded(falseChance + trueChance) >= falseChance
    }

}
