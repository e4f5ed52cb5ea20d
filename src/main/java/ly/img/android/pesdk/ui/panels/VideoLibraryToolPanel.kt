/*
 * Shows a video library as a tool panel, with a category list and a grid of clips for the selected
 * category. Clicking a category stores its index in the library UI state and fills the grid.
 * Clicking a clip adds it to the composition through VideoClipLoadTask. Clicking the add item
 * launches an external picker, and the videos it returns are added the same way. Both add paths
 * then close the menu through accept. While attached, the panel listens to the category data
 * source and re-applies the stored selection when items change or are removed.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast

import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView

import layout.ViewAnimatorListener as ViewsAnimatorListener

import ly.img.android.pesdk.backend.model.VideoPart
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.ImgLyContext
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateVideoLibrary
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.VideoClipAddItem
import ly.img.android.pesdk.ui.panels.item.VideoClipCategoryItem
import ly.img.android.pesdk.ui.panels.item.VideoClipItem
import ly.img.android.pesdk.ui.widgets.DraggableExpandView
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.ThreadUtils

import app.sdkcore.FeatureFlag
import app.sdkcore.SdkContext
import app.sdkcore.MediaType

/**
 * Built from a StateHandler alone; every state and config object below is fetched from it once, at
 * construction.
 */
open class VideoLibraryToolPanel @Keep constructor(
    stateHandler: StateHandler,
) : AbstractToolPanel(stateHandler), ItemAdapter.ItemClickListener<AbstractIdItem>,
    DataSourceArrayList.Callback {
    protected val videoLibraryConfig: UiConfigVideoLibrary = stateHandler[UiConfigVideoLibrary::class]
    protected val compositionConfig: UiConfigComposition = stateHandler[UiConfigComposition::class]
    protected val menuState: UiStateMenu = stateHandler[UiStateMenu::class]
    /**
     * Internal rather than protected so that VideoClipLoadTask can append video parts to it.
     */
    internal val compositionSettings: VideoCompositionSettings = stateHandler[VideoCompositionSettings::class]
    protected val videoLibraryState: UiStateVideoLibrary = stateHandler[UiStateVideoLibrary::class]

    /**
     * Views are assigned in preAttach and adapters in onAttached; reading any of these lateinit
     * fields earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var categoryListAdapter: ItemAdapter
    protected lateinit var videoListAdapter: ItemAdapter
    /**
     * Nullable because the layout need not contain an expand view; the show animator falls back to
     * the grid, and onItemClick skips expansion when it is null.
     */
    protected var expandView: DraggableExpandView? = null

    protected lateinit var videoListView: RecyclerView
    protected lateinit var categoryListView: RecyclerView

    override fun getLayoutResource(): Int {
        return LAYOUT
    }

    companion object {
        const val TOOL_ID: String = "imgly_tool_video_library"

        private val LAYOUT = xo.R.layout.imgly_panel_video_library_toolpack
        
        @JvmStatic
        @Keep
        fun openIfEnabled(stateHandler: StateHandler): Boolean {
            if (stateHandler.isFeatureSupported(FeatureFlag.VIDEO_LIBRARY)) {
                val videoLibraryConfig = stateHandler[UiConfigVideoLibrary::class]
                if (videoLibraryConfig.getVideoClipList().size > 0) {
                    val menuState = stateHandler[UiStateMenu::class]
                    menuState.pushToolById(TOOL_ID)
                    return true
                }
            }
            return false
        }
    }

    override fun preAttach(context: Context?, toolView: View) {
        super.preAttach(context, toolView)
        // Views are looked up by id here so they exist before onAttached binds the adapters to
        // them.
        val expandView = toolView.findViewById<DraggableExpandView>(xo.R.id.expandView)
        this.expandView = expandView
        videoListView = toolView.findViewById<View>(xo.R.id.grid) as RecyclerView
        categoryListView = toolView.findViewById<View>(app.resources.R.id.optionList) as RecyclerView
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        val list = videoLibraryConfig.getVideoClipList()
        // Registered for the whole attach period and removed in onDetached; without the removal,
        // the list would keep posting refreshes to a detached panel.
        list.addCallback(this) // to hear changes in the dataSource
        categoryListAdapter = ItemAdapter()
        categoryListAdapter.setDataSource(list)
        categoryListAdapter.setItemClickListener(this)
        categoryListView.adapter = categoryListAdapter
        videoListAdapter = ItemAdapter()
        videoListAdapter.setItemClickListener(this)
        videoListView.adapter = videoListAdapter

        // setup initial selection
        var lastSelectedCategory = categoryListAdapter.dataSource.getOrNull(videoLibraryState.selectedCategory)
        // getOrNull turns an out-of-range stored index into null. The loop then picks the first
        // category item, and the value stays null when there is none.
        if (lastSelectedCategory == null) {
            for (item in categoryListAdapter.dataSource) {
                if (item is VideoClipCategoryItem) {
                    lastSelectedCategory = item
                    break
                }
            }
        }

        // The stored or fallback item is highlighted, but only a category item is also clicked,
        // which fills the clip grid and writes its index back to the state. A non-category item at
        // the stored index is highlighted and loads no clips.
        if (lastSelectedCategory != null) {
            categoryListAdapter.setSelection(lastSelectedCategory)
            (lastSelectedCategory as? VideoClipCategoryItem)?.let { onItemClick(it) }
        }
    }

    override fun onDetached() {
        videoLibraryConfig.getVideoClipList().removeCallback(this)
    }

    /**
     * Fades the panel out while sliding it down by the grid's current height over 300 ms.
     */
    override fun createExitAnimator(panelView: View): Animator {
        val animator = AnimatorSet()
        animator.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(
                panelView,
                "translationY",
                0f,
                videoListView.height.toFloat(),
            ),
        )
        animator.addListener(ViewsAnimatorListener(panelView))
        animator.duration = 300
        return animator
    }

    /**
     * Slides the category list up from its own height and fades it in. The expand view, or the
     * grid when the layout has none, rises from half its height and fades in as well, all over 300
     * ms. Example: a 400 px grid starts 200 px low.
     */
    override fun createShowAnimator(panelView: View): Animator {
        val animator = AnimatorSet()
        val showAnimatedView = expandView ?: videoListView as View

        animator.playTogether(
            ObjectAnimator.ofFloat(categoryListView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(
                categoryListView,
                "translationY",
                categoryListView.height.toFloat(),
                0f,
            ),
            ObjectAnimator.ofFloat(showAnimatedView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(showAnimatedView, "translationY", showAnimatedView.height / 2.0f, 0f),
        )
        animator.addListener(ViewsAnimatorListener(categoryListView, showAnimatedView))
        animator.duration = 300
        return animator
    }

    /**
     * Closing goes through the accept action, which fits isCancelable returning false; both
     * VideoClipLoadTask and the picker callback call this.
     */
    fun closeMenu() {
        menuState.onAcceptClicked()
    }

    /**
     * An empty array: this panel names no settings class for history.
     */
    override fun getHistorySettings(): Array<Class<out Settings<*>>>? {
        return arrayOf()
    }

    final override fun feature(): FeatureFlag {
        return FeatureFlag.VIDEO_LIBRARY
    }

    override fun isCancelable(): Boolean {
        return false
    }
    
    /**
     * The callbacks that do nothing are required by DataSourceArrayList.Callback; only item
     * changes and range removals trigger a refresh.
     */
    override fun onItemRangeRemoved(dataSource: List<*>, oldElement: Int, newElement: Int) {
        // Do nothing
    }

    override fun onListChanged(dataSource: List<*>) {
        // Do nothing
    }

    override fun beforeItemRangeRemoved(dataSourceInterface: List<*>, positionStart: Int, itemCount: Int) {
        // The check runs 100 ms later on the grid view's message queue, so it reads the list after
        // this callback has returned.
        videoListView.postDelayed({ refreshCategorySelectionInRange(this, positionStart, itemCount) }, 100)
    }

    /**
     * Re-highlights the stored category when it is at or after positionStart, below itemCount and
     * still inside the list, and notifyItemChanged redraws that row. Example: with positionStart
     * 1, itemCount 3 and four items left, selection 2 is reselected, while selection 3 is skipped
     * because 3 is not below 3.
     */
    private fun refreshCategorySelectionInRange(
        panel: VideoLibraryToolPanel,
        positionStart: Int,
        itemCount: Int,
    ) {
        val currentSelection = panel.videoLibraryState.selectedCategory
        if (positionStart <= currentSelection && currentSelection < itemCount &&
            currentSelection < panel.categoryListAdapter.dataSource.size
        ) {
            panel.categoryListAdapter.setSelection(panel.categoryListAdapter.dataSource[panel.videoLibraryState.selectedCategory])
            panel.categoryListAdapter.notifyItemChanged(panel.videoLibraryState.selectedCategory)
        }
    }

    override fun onItemChanged(dataSourceInterface: List<*>, index: Int) {
        // Deferred by 100 ms, like the range-removal refresh.
        videoListView.postDelayed({ refreshCategorySelection(this, index) }, 100)
    }

    private fun refreshCategorySelection(
        panel: VideoLibraryToolPanel,
        index: Int,
    ) {
        // Only a changed row that matches the stored selection is re-highlighted; the index must
        // still be inside the data source when the posted action runs.
        if (panel.videoLibraryState.selectedCategory == index) {
            panel.categoryListAdapter.setSelection(panel.categoryListAdapter.dataSource[index])
            panel.categoryListAdapter.notifyItemChanged(index)
        }
    }

    override fun onItemRangeAdded(dataSource: List<*>, position: Int, count: Int) {
        // Do nothing
    }

    override fun beforeItemRemoved(dataSource: List<*>, position: Int) {
        // Do nothing
    }

    override fun onItemAdded(dataSource: List<*>, position: Int) {
        // Do nothing
    }

    override fun onItemRemoved(dataSource: List<*>, position: Int) {
        // Do nothing
    }

    /**
     * Dispatches by item type; null or any other type does nothing.
     */
    override fun onItemClick(item: AbstractIdItem?) {
        if (item is VideoClipCategoryItem) {
            // The adapter index is stored so onAttached can restore this category later; scrolling
            // to 0 keeps the grid from opening at the previous category's offset.
            val index = categoryListAdapter.indexOf(item)
            videoLibraryState.selectedCategory = index
            videoListView.scrollToPosition(0)
            videoListAdapter.setDataSource(item.clipList)

            // Expansion is posted so it runs after the new data source is set; the null check is
            // repeated inside because expandView is a mutable field.
            expandView?.let {
                it.post {
                    expandView?.expand()
                }
            }
        } else if (item is VideoClipItem) {
            // The task's run adds the clip and then closes the menu.
            val task = VideoClipLoadTask(
                "LoadVideoClip${System.identityHashCode(null)}",
                this,
                item,
            )
            task.invoke()
        } else if (item is VideoClipAddItem) {
            openVideoPicker()
        }
    }

    /**
     * Launches the intent configured in compositionConfig and, when the activity returns, adds the
     * chosen videos to the composition.
     */
    fun openVideoPicker() {
        val ctx = toolView.context as ImgLyContext
        val activity = ctx.activity
        val intent = Intent(compositionConfig.addVideoIntent)
        // Read permission for the returned content URIs is requested together with the intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            activity.startActivityForResultWithCallback(
                intent
            ) { resultCode: Int, data: Intent? ->
                if (data == null) {
                    // A null result intent ends the callback with no change, and the menu stays
                    // open.
                    return@startActivityForResultWithCallback
                }
                
                // Any result code other than RESULT_OK is ignored as well.
                if (resultCode == Activity.RESULT_OK) {
                    val addedAssets = mutableListOf<VideoPart>()
                    val clipData = data.clipData
                    
                    // Handle multiple selected videos
                    if (clipData != null) {
                        // With several selections, each URI is resolved through the state handler
                        // and kept only when its media type is VIDEO; the others are dropped
                        // without a message. Example: two videos and one image add two parts.
                        for (i in 0 until clipData.itemCount) {
                            val uri = clipData.getItemAt(i).uri
                            if (uri == null) continue
                            
                            val resolvedUri = stateHandler.resolve(uri)
                            if (resolvedUri != null && MediaType.fromUri(resolvedUri) == MediaType.VIDEO) {
                                addedAssets.add(VideoPart(resolvedUri))
                            }
                        }
                    } else {
                        // Handle single video
                        val singleUri = data.data?.let { stateHandler.resolve(it) }
                        // A single selection that does not resolve or is not a video shows a
                        // toast, and addedAssets stays empty.
                        if (singleUri != null && MediaType.fromUri(singleUri) == MediaType.VIDEO) {
                            addedAssets.add(VideoPart(singleUri))
                        } else {
                            Toast.makeText(
                                SdkContext.getContext(),
                                app.sdkcore.R.string.video_library_invalid_selection,
                                Toast.LENGTH_LONG,
                            ).show()
                        }
                    }
                    
                    // Parts are added on the main thread in selection order. closeMenu runs even
                    // when nothing was added, so an invalid pick still closes the panel.
                    ThreadUtils.runOnMainThread {
                        // Add videos to composition
                        for (part in addedAssets) {
                            compositionSettings.addVideoPart(part)
                        }
                        
                        closeMenu()
                    }
                }
            }
        } catch (e: ActivityNotFoundException) {
            // Thrown when no app handles the configured intent; the user gets a toast and the
            // panel stays open.
            Toast.makeText(
                SdkContext.getContext(),
                app.sdkcore.R.string.video_library_no_picker_app,
                Toast.LENGTH_LONG,
            ).show()
        }
    }
}
