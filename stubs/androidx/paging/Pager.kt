/*
 * Stand-in for androidx.paging's Pager and PagingData: a pager hands out one PagingData, which makes
 * a new source from the factory for each adapter it is submitted to.
 */
package androidx.paging

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class Pager<Key : Any, Value : Any>(
    val config: PagingConfig,
    val initialKey: Key? = null,
    pagingSourceFactory: () -> PagingSource<Key, Value>,
) {
    /**
     * Emits one PagingData only, where androidx's flow emits a new one after each refresh or
     * invalidation.
     */
    val flow: Flow<PagingData<Value>> = flowOf(PagingData { PageLoader(config, initialKey, pagingSourceFactory()) })
}

class PagingData<T : Any> internal constructor(internal val loader: () -> PageLoader<*, T>)

/** Loads the pages of one source in order, from the first key on. */
internal class PageLoader<Key : Any, Value : Any>(
    val config: PagingConfig,
    private val firstKey: Key?,
    private val source: PagingSource<Key, Value>,
) {
    private var nextKey: Key? = firstKey

    /** True while a page follows the ones loaded. */
    var hasMore = true
        private set

    /** Loads the first pages ([refresh]) or the next one; the items, or the load's error. */
    suspend fun load(refresh: Boolean): Result<List<Value>> {
        val key = if (refresh) firstKey else nextKey
        val size = if (refresh) config.initialLoadSize else config.pageSize
        return when (val result = source.load(PagingSource.LoadParams(key, size))) {
            is PagingSource.LoadResult.Page -> {
                nextKey = result.nextKey
                hasMore = result.nextKey != null
                Result.success(result.data)
            }
            is PagingSource.LoadResult.Error -> Result.failure(result.throwable)
        }
    }
}
