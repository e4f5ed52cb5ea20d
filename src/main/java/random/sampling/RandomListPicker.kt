/*
 * Picks a random element of the list the provider returns on each pick, drawing the index from its
 * own seedable ParkMillerRandom.
 */
package random.sampling

class RandomListPicker<T>(
    var provider: () -> List<T>
): RandomSource {

    val random = ParkMillerRandom()

    override fun setSeed(value: Long) {
        random.setSeed(value)
    }

    override fun getSeed(): Long {
        return random.getSeed()
    }

    fun pick(): T {
        return random.nextListElement(provider())
    }

}
