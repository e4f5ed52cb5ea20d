/*
 * Picks an Int from the inclusive IntRange the provider returns on each pick, using its own
 * seedable ParkMillerRandom.
 */
package random.sampling

internal class RandomRangePicker(
    var provider: () -> IntRange
) : RandomSource {

    val random = ParkMillerRandom()

    override fun setSeed(value: Long) {
        random.setSeed(value)
    }

    override fun getSeed(): Long {
        return random.getSeed()
    }

    fun pick(): Int {
        return random.nextInRange(provider()).toInt()
    }

}
