/*
 * Stand-in for androidx.paging's PagingDataAdapter (paging-runtime): a list adapter over the pages
 * of the PagingData submitted last. It loads the first pages, then the next one whenever an item
 * near the end is bound, and reports each load's state.
 */
package androidx.paging

import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Takes no DiffUtil.ItemCallback here, unlike the library's adapter, whose constructor requires
 * one to compare items.
 */
abstract class PagingDataAdapter<T : Any, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    private val items = ArrayList<T>()
    private val states = MutableStateFlow(CombinedLoadStates(LoadState.NotLoading(false), LoadState.NotLoading(false)))
    private var loader: PageLoader<*, T>? = null
    private var submission: Job? = null

    /** Load requests of the current submission: true for the first pages, false for the next. */
    private var requests = Channel<Boolean>(Channel.CONFLATED)

    val loadStateFlow: Flow<CombinedLoadStates> = states

    /**
     * Shows the pages of [pagingData] in place of the ones before; returns only when a later call
     * replaces it (that call cancels this one) or the caller is cancelled.
     */
    suspend fun submitData(pagingData: PagingData<T>) = coroutineScope {
        submission?.cancel()
        submission = coroutineContext[Job]
        val loader = pagingData.loader().also { loader = it }
        val requests = Channel<Boolean>(Channel.CONFLATED).also { requests = it }
        requests.trySend(true)
        for (refresh in requests) {
            if (refresh) states.value = CombinedLoadStates(LoadState.Loading, LoadState.NotLoading(false))
            else states.value = CombinedLoadStates(states.value.refresh, LoadState.Loading)
            val result = loader.load(refresh)
            // A load that ends after a later submission replaced this one is dropped.
            ensureActive()
            val page = result.getOrDefault(emptyList())
            val state = if (result.isSuccess) LoadState.NotLoading(!loader.hasMore) else LoadState.Error(result.exceptionOrNull()!!)
            if (refresh) {
                items.clear()
                items.addAll(page)
                states.value = CombinedLoadStates(state, LoadState.NotLoading(!loader.hasMore))
                // A refresh here rebinds the whole list with notifyDataSetChanged, where the
                // library diffs the old and new items with the adapter's DiffUtil callback and
                // notifies only the changes.
                notifyDataSetChanged()
            } else {
                items.addAll(page)
                states.value = CombinedLoadStates(states.value.refresh, state)
                notifyItemRangeInserted(items.size - page.size, page.size)
            }
        }
    }

    /** Loads again what failed last: the first pages or the next one. */
    fun retry() {
        when {
            states.value.refresh is LoadState.Error -> requests.trySend(true)
            states.value.append is LoadState.Error -> requests.trySend(false)
        }
    }

    /** The item at [position]; once it lies within the prefetch distance of the end, the next page is asked for. */
    protected fun getItem(position: Int): T? {
        val loader = loader
        if (loader != null && loader.hasMore && position >= items.size - loader.config.prefetchDistance &&
            states.value.refresh is LoadState.NotLoading && states.value.append is LoadState.NotLoading
        ) {
            requests.trySend(false)
        }
        return items.getOrNull(position)
    }

    override fun getItemCount(): Int = items.size
}
