/*
 * Adds a RandomSource to a pool set and returns it, so creation and registration chain.
 */
package random.sampling

fun <A : RandomSource> A.addToPool(
    pool: HashSet<RandomSource>
): A
{
    pool.add(this)
    return this
}
