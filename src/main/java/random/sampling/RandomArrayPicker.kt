/*
 * Picks a random element of the array the provider returns on each pick, drawing the index from
 * its own seedable ParkMillerRandom.
 */
package random.sampling

class RandomArrayPicker<T>(
    var provider: () -> Array<T>
): RandomSource {

    val random = ParkMillerRandom()

    override fun setSeed(value: Long) {
        random.setSeed(value)
    }

    override fun getSeed(): Long {
        return random.getSeed()
    }

    fun pick(): T {
        return random.nextArrayElement(provider())
    }

}
