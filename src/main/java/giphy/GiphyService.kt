package giphy

import ly.img.android.pesdk.giphy.data.GiphyData
import retrofit2.http.GET as f_2
import retrofit2.http.Query as t_2

interface GiphyService {
    /**
     * Paths are relative to GiphyNetwork.baseUrl. With limit 20, offset 40 asks for the third
     * page.
     */
    @f_2("v1/stickers/trending")
    suspend fun trending(
        @t_2("offset") offset: Int,
        @t_2("limit") limit: Int,
        @t_2("rating") rating: String?,
        @t_2("lang") lang: String?,
        @t_2("api_key") apiKey: String
    ): GiphyData

    @f_2("v1/stickers/search")
    suspend fun search(
        @t_2("offset") offset: Int,
        @t_2("limit") limit: Int,
        @t_2("rating") rating: String?,
        @t_2("lang") lang: String?,
        @t_2("api_key") apiKey: String,
        @t_2("q") query: String
    ): GiphyData
}
