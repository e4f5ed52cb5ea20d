/*
 * Creates the GiphyService proxy from the shared Retrofit on first access only.
 */
package giphy

object GiphyServiceHolder {
    private val serviceLazy = lazy { GiphyNetwork.retrofit.create(GiphyService::class.java) }
    val service: GiphyService by serviceLazy
}
