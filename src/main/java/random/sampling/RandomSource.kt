package random.sampling

/**
 * An object whose random seed may be read and changed
 */
interface RandomSource
{
    // Restoring a value from getSeed replays what the generator produces next.
    fun setSeed(value: Long)

    fun getSeed(): Long
}
