/*
 * Stand-in for androidx.paging (paging-common and paging-runtime, which no registry here serves as
 * jars): a source that loads the pages of a list by key.
 */
package androidx.paging

/**
 * LoadParams is one plain class here; the library's is sealed into Refresh, Append and Prepend.
 */
abstract class PagingSource<Key : Any, Value : Any> {

    /** What one load asks for: the page at [key] (null for the first) with [loadSize] items. */
    class LoadParams<Key : Any>(val key: Key?, val loadSize: Int)

    sealed class LoadResult<Key : Any, Value : Any> {
        /** The loaded items; a null [nextKey] means no page follows. */
        class Page<Key : Any, Value : Any>(val data: List<Value>, val prevKey: Key?, val nextKey: Key?) :
            LoadResult<Key, Value>()

        class Error<Key : Any, Value : Any>(val throwable: Throwable) : LoadResult<Key, Value>()
    }

    /** The key a refresh restarts from, or null for the first page. */
    abstract fun getRefreshKey(state: PagingState<Key, Value>): Key?

    abstract suspend fun load(params: LoadParams<Key>): LoadResult<Key, Value>
}
