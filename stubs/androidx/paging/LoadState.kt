/*
 * Stand-in for androidx.paging's LoadState and CombinedLoadStates: the state of the first load
 * (refresh) and of the loads of the pages after it (append).
 */
package androidx.paging

sealed class LoadState(val endOfPaginationReached: Boolean) {
    class NotLoading(endOfPaginationReached: Boolean) : LoadState(endOfPaginationReached)

    object Loading : LoadState(false)

    class Error(val error: Throwable) : LoadState(false)
}

/**
 * No prepend, source or mediator, unlike androidx's CombinedLoadStates.
 */
class CombinedLoadStates(val refresh: LoadState, val append: LoadState)
