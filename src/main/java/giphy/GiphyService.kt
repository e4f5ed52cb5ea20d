/*
 * Declares two suspending Retrofit GET calls for sticker lists, trending and search, which share
 * the paging, rating, language and key query parameters; Retrofit leaves a null rating or lang out
 * of the URL.
 */
package giphy

import ly.img.android.pesdk.giphy.data.GiphyData
import retrofit2.http.GET
import retrofit2.http.Query

interface GiphyService {
    @GET("v1/stickers/trending")
    suspend fun trending(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int,
        @Query("rating") rating: String?,
        @Query("lang") lang: String?,
        @Query("api_key") apiKey: String
    ): GiphyData

    /**
     * Same parameters as trending, plus the search text sent as q.
     */
    @GET("v1/stickers/search")
    suspend fun search(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int,
        @Query("rating") rating: String?,
        @Query("lang") lang: String?,
        @Query("api_key") apiKey: String,
        @Query("q") query: String
    ): GiphyData
}
