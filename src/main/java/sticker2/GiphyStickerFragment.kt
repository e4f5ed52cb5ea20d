/*
 * Shows a searchable grid of Giphy stickers whose settings come from GiphySettings, reached
 * through the activity's StateHandler. Blank search text loads the trending feed; other text
 * starts a debounced search. Both build a Pager and feed its PagingData into the one shared
 * adapter. The adapter's load states drive the empty-state and error views. The query is stored in
 * GiphySettings, and putting the saved query back into the search field at the end of setup passes
 * it to the watcher, which starts the matching load.
 */
package sticker2

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import customsticker.CustomStickersFragment as BaseStickerFragment
import giphy.GiphyServiceHolder
import resources.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import ly.img.android.pesdk.ui.activity.ImgLyActivity

class GiphyStickerFragment : BaseStickerFragment() {

    /**
     * Set in onViewCreated before any listener or coroutine uses it; trending and search results
     * both go into this same adapter.
     */
    lateinit var adapter: GifStickerAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recycledView: RecyclerView = view.findViewById(R.id.giphy_sticker_list)
        val errorLayout: LinearLayout = view.findViewById(R.id.error_layout)
        val retryButton: Button = view.findViewById(R.id.retry_button)

        val emptyStateLayout: LinearLayout = view.findViewById(R.id.empty_state_layout)
        val emptyStateTextView: TextView = view.findViewById(R.id.empty_state_text)

        var stateHandler: StateHandler? = null

        try {
            stateHandler = StateHandler.findInViewContext(activity)
        } catch (e: StateHandler.StateHandlerNotFoundException) {
            // There might not be a instance of the StateHandler. That is okay. The
            // GiphySettings will be initialised with their default parameters
        }

        // Without a StateHandler every setting falls back: an empty API key, no rating or
        // language, a 1.0 cell ratio and 5 columns.
        val apiKey = stateHandler?.getStateModel(GiphySettings::class.java)?.apiKey ?: ""
        val ratings = stateHandler?.getStateModel(GiphySettings::class.java)?.rating
        val language = stateHandler?.getStateModel(GiphySettings::class.java)?.language
        val ratio = stateHandler?.getStateModel(GiphySettings::class.java)?.gridCellRatio ?: 1.0f
        val columns = stateHandler?.getStateModel(GiphySettings::class.java)?.gridColumnCount ?: 5

        adapter = GifStickerAdapter(imageLoader, ratio)
        recycledView.layoutManager = GridLayoutManager(context, columns)
        recycledView.adapter = adapter

        // With no key, the grid is attached but neither the watcher nor the load-state observer is
        // installed, so nothing ever loads.
        if (apiKey.isEmpty()) {
            Toast.makeText(context,
                    resources.getString(R.string.giphy_api_key_missing),
                    Toast.LENGTH_LONG).show()
            return
        }

        val searchView = view.findViewById<EditText>(R.id.search_input)
        // Holds the pending search so each new edit can cancel it. Typing "cat" quickly launches
        // three jobs; the first two are cancelled during their delay and only the "cat" search
        // builds a Pager.
        var job: Job? = null

        searchView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Text made only of whitespace counts as empty and shows the trending feed;
                // otherwise the untrimmed text is used as the query.
                if (s.toString().trim().isEmpty()) {
                    loadTrendingFeed(apiKey, ratings, language)
                    updateQuery("")
                    job?.cancel()
                } else {
                    job?.cancel()
                    val query = s.toString()
                    // The query is stored at once, before the debounce delay ends.
                    updateQuery(query)

                    job = lifecycleScope.launch {
                        delay(DEBOUNCE_MS)
                        // The factory makes a new paging source whenever the Pager needs one. It
                        // loads pages of 20 with no placeholders.
                        val pager = Pager(
                            config = PagingConfig(pageSize = 20, enablePlaceholders = false),
                            pagingSourceFactory = {
                                GiphyStickerSearchPagingSource(
                                    GiphyServiceHolder.service,
                                    query,
                                    apiKey,
                                    ratings,
                                    language)
                            },
                        )
                        // collectLatest keeps submitting new PagingData until the job is cancelled
                        // by the next edit or by the lifecycle scope ending.
                        pager.flow.collectLatest { searchPagingData ->
                            adapter.submitData(searchPagingData)
                        }
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {

            }
        })

        lifecycleScope.launch {
            // The empty state shows only when a refresh has finished, pagination reached its end,
            // and the adapter holds no items, as with a search that finds nothing.
            adapter.loadStateFlow.collectLatest { loadState ->
                val showEmptyStateLayout = (loadState.refresh is LoadState.NotLoading) &&
                        (loadState.refresh as? LoadState.NotLoading)?.endOfPaginationReached ==
                        true && adapter.itemCount < 1
                emptyStateLayout.visibility = if (showEmptyStateLayout) View.VISIBLE else View.GONE
                // The message is built from whatever is in the search field when the load state
                // changes.
                emptyStateTextView.text = resources.getString(R.string.giphy_no_results, searchView.text.toString())
                val append = loadState.append
                // A failed append or a failed refresh shows the error view.
                errorLayout.visibility = if (append is LoadState.Error || loadState.refresh is LoadState.Error) View.VISIBLE else View.GONE
            }
        }

        retryButton.setOnClickListener {
            // Asks the adapter to rerun its failed loads on the current paging data.
            adapter.retry()
        }

        // Runs last, after the watcher and observers are in place, so the restored text triggers a
        // load that is shown.
        searchView.setText(getSavedQuery())

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_giphy_stickers, container, false)

    /**
     * The stored query lives in GiphySettings on the host ImgLyActivity's state handler. The cast
     * throws if the fragment is hosted by another activity.
     */
    private fun getSavedQuery() = (activity as ImgLyActivity).stateHandler.getStateModel(GiphySettings::class).query


    private fun updateQuery(value: String) {
        (activity as ImgLyActivity).stateHandler.getStateModel(GiphySettings::class).query = value
    }

    /**
     * Clears only the stored query; the text in the search field is left as it is.
     */
    override fun clearSearchText() {
        updateQuery("")
    }

    /**
     * This coroutine is not kept in the search job, so editing the search does not cancel it.
     */
    private fun loadTrendingFeed(apiKey: String, ratings: String?, language: String?){
        lifecycleScope.launch {
            val pager = Pager(
                config = PagingConfig(pageSize = 20, enablePlaceholders = false),
                pagingSourceFactory = {
                    GiphyStickerTrendingPagingSource(
                        GiphyServiceHolder.service,
                        apiKey,
                        ratings,
                        language)
                },
            )
            pager.flow.collectLatest { trendingPagingData ->
                adapter.submitData(trendingPagingData)
            }
        }
    }

    companion object {
        /**
         * Milliseconds a search waits after the last edit before it loads.
         */
        const val DEBOUNCE_MS = 500L
    }
}
