/*
 * Stand-in for androidx.paging's PagingConfig: how many items a page holds; the first load asks for
 * three pages, and the next page is asked for once an item within one page of the end is shown.
 */
package androidx.paging

/**
 * Accepts prefetchDistance 0 without placeholders, which androidx rejects.
 */
class PagingConfig(
    val pageSize: Int,
    val enablePlaceholders: Boolean = true,
    val prefetchDistance: Int = pageSize,
    val initialLoadSize: Int = pageSize * 3,
)
