/*
 * Loads GIPHY search results for one query page by page for the Paging library. It turns an Int
 * page key into an item offset and each response into a page that only moves forward.
 */
package sticker2

import giphy.GiphyService
import androidx.paging.PagingSource
import androidx.paging.PagingState
import ly.img.android.pesdk.giphy.data.Data

internal class GiphyStickerSearchPagingSource(
    private val giphyEndpoints: GiphyService,
    val query: String,
    val key: String,
    val rating: String?,
    val language: String?
) : PagingSource<Int, Data>() {
    override fun getRefreshKey(state: PagingState<Int, Data>): Int? {
        return null;
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Data> {
        val page = params.key ?: 0

        /**
         * 1 page means 20 item. Here we calc the data offset of GIPHY api
         * */
        val offset = when (params.key == null) {
            true -> 0
            /** Page size for giphy is 20, so offset has to be multiple of 20 */
            false -> page * 20
        }
        return try {
            val data = giphyEndpoints.search(offset, params.loadSize, rating, language, key, query).data
            val nextPage = when (data.isEmpty()) {
                true -> null
                // Moves ahead by the number of pages just loaded. For example, key 0 with loadSize
                // 60 gives next key 3, whose offset is 60.
                false -> page + params.loadSize / 20
            }
            LoadResult.Page(
                data = data,
                prevKey = null,
                nextKey = nextPage
            )
        } catch (e: Exception) {
            // Any exception from the search call becomes an error result instead of escaping load.
            LoadResult.Error(e)
        }
    }
}
