/*
 * Pages through GIPHY trending stickers for the Paging library, reading from key times 20 items in
 * and stopping once a response comes back empty.
 */
package sticker2

import giphy.GiphyService
import androidx.paging.PagingSource
import androidx.paging.PagingState
import ly.img.android.pesdk.giphy.data.Data

internal class GiphyStickerTrendingPagingSource(
    private val giphyEndpoints: GiphyService,
    val key: String,
    val rating: String?,
    val language: String?,
) : PagingSource<Int, Data>() {
    /**
     * Returning null makes every refresh start over from the first page rather than near the last
     * viewed item.
     */
    override fun getRefreshKey(state: PagingState<Int, Data>): Int? {
        return null;
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Data> {
        val page = params.key ?: StickerPagingLimits.START_POSITION

        /**
         * 1 page means 20 item. Here we calc the data offset of GIPHY api
         * */
        val offset = when (params.key == null) {
            true -> StickerPagingLimits.START_POSITION
            /** Page size for giphy is 20, so offset has to be multiple of 20 */
            false -> page * 20
        }
        return try {
            val data = giphyEndpoints.trending(offset, params.loadSize, rating, language, key).data

            val nextPage = when (data.isEmpty()) {
                true -> null
                // For example, key 2 with loadSize 20 reads from offset 40 and hands on key 3.
                false -> page + params.loadSize / 20
            }
            LoadResult.Page(
                data = data,
                prevKey = null,
                nextKey = nextPage
            )
        } catch (e: Exception) {
            // Any exception from the trending call is returned as an error result instead of being
            // thrown.
            LoadResult.Error(e)
        }


    }
}
