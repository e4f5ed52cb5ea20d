/*
 * Horizontal RecyclerView that builds its own horizontal layout manager when it is constructed,
 * can turn on a default item animator, and adds helpers to scroll an entity into view. Every
 * scroll request goes through smoothOrInstantScrollTo, which picks a fixed-speed scroller or one
 * that centres the target item. If no item has been laid out yet, scrollItemToVisibleArea stores a
 * callback on the inner layout manager and tries again after the next completed layout. Horizontal
 * flings are scaled down, touches with more than one pointer are dropped, and on Android Q and
 * later the system gesture edges are excluded from the view.
 */
package ly.img.android.pesdk.ui.widgets

import ly.img.android.pesdk.ui.adapter.ItemAdapter as DataSourceListAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.annotation.MainThread
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DefaultItemAnimator as ListItemAnimator
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUiRecyclerView
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import widgets.R
import kotlin.math.min

@Suppress("unused")
open class HorizontalListView @JvmOverloads @Throws(StateHandler.StateHandlerNotFoundException::class) constructor(
  context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ImgLyUiRecyclerView(context, attrs, defStyle) {

  /**
   * One rect for the left gesture edge and one for the right, reused on every layout.
   */
  private val gestureExclusionRects = mutableListOf<Rect>(Rect(), Rect())

  /**
   * Scales horizontal fling velocity, so 2000 px/s becomes 1000 px/s at the default value.
   */
  var velocityMultiplier = 0.5
  val linearLayoutManager: LinearLayoutManager

  init {
    // Sets a default adapter before the layout manager exists; onDetachedFromWindow installs a
    // fresh one the same way.
    super.setAdapter(DataSourceListAdapter())
    // Without attrs, or without the attribute, item animation stays off.
    val animated =
      attrs?.let { context.theme.obtainStyledAttributes(it, R.styleable.HorizontalListView, defStyle, 0).getBoolean(R.styleable.HorizontalListView_animated, false) } ?: false
    linearLayoutManager = LinearLayoutManager(this.context)
    linearLayoutManager.orientation = RecyclerView.HORIZONTAL
    linearLayoutManager.setItemPrefetchEnabled(true)
    linearLayoutManager.initialPrefetchItemCount = 0
    layoutManager = linearLayoutManager
    setAnimated(animated)
  }

  open fun setAdapter(dataSourceListAdapter: ItemAdapter?) {
    super.setAdapter(dataSourceListAdapter)
  }

  @Suppress("DeprecatedCallableAddReplaceWith")
  @Deprecated(message = "Use HorizontalListView only with DataSourceListAdapter.")
  override fun setAdapter(adapter: Adapter<*>?) {
    super.setAdapter(adapter)
  }

  fun setAnimated(animated: Boolean) {
    if (animated) {
      applyDefaultItemAnimator()
    } else {
      itemAnimator = null
    }
  }

  open fun scrollToEntity(entity: DataSourceInterface, paddingLeft: Int) {
    val currentAdapter = adapter
    if (currentAdapter is ItemAdapter) {
      val idx = currentAdapter.indexOf(entity)
      linearLayoutManager.scrollToPositionWithOffset(idx, paddingLeft)
    }
  }

  fun scrollItemToVisibleAreaSilently(entity: DataSourceInterface) = scrollItemToVisibleArea(entity)

  @MainThread
  @JvmOverloads
  open fun scrollItemToVisibleArea(entity: DataSourceInterface, exact: Boolean = false, silent: Boolean = true) {
    val currentAdapter = adapter
    if (currentAdapter is ItemAdapter) {
      // A negative position means nothing is laid out yet, so the scroll is deferred until layout
      // completes.
      if (linearLayoutManager.findLastVisibleItemPosition() >= 0) {
        val index = currentAdapter.indexOf(entity)
        if (exact) smoothScrollToPosition(index)
        else if (silent && childCount > 0) {
          // Targets the next item so that its neighbour also shows, clamped to the last index:
          // index 4 of 10 items scrolls to 5, and index 9 stays at 9.
          smoothScrollToPosition(min(index + 1, currentAdapter.itemCount - 1))
        } else {
          val show = min(index + 1, currentAdapter.itemCount - 1)
          val first = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
          val last = linearLayoutManager.findLastCompletelyVisibleItemPosition()
          // Jumps only when the target lies outside the completely visible range, so a target
          // already in full view does not move the list.
          if (first > show || show > last) {
            linearLayoutManager.scrollToPositionWithOffset(show, 0)
          }
        }
      } else {
        // Only one deferred request is kept, so a newer call replaces an earlier pending one.
        linearLayoutManager.layoutCompleteCallback = object : LayoutCompleteListener {
          override fun onLayoutComplete(state: RecyclerView.State?) {
            scrollItemToVisibleArea(entity, exact, silent)
            linearLayoutManager.layoutCompleteCallback = null
          }
        }
      }
    }
  }

  fun applyDefaultItemAnimator() {
    val default = ListItemAnimator()
    default.addDuration = 300
    default.changeDuration = 0
    default.moveDuration = 300
    default.removeDuration = 300
    itemAnimator = default
  }

  /**
   * Plain smooth scrolls use the fixed-speed scroller, not the centring one.
   */
  override fun smoothScrollToPosition(position: Int) {
    smoothOrInstantScrollTo(position, false)
  }

  open fun smoothOrInstantScrollTo(index: Int, smooth: Boolean) {

    val smoothScroller: LinearSmoothScroller = if (smooth) {
      CenterSmoothScroller(context)
    } else {
      FixedSpeedSmoothScroller(context)
    }
    smoothScroller.targetPosition = index
    // Nothing scrolls while no layout manager is set.
    layoutManager?.startSmoothScroll(smoothScroller)
  }

  open fun transformViewHolder(viewHolder: ViewHolder?): ViewHolder? {
    val currentAdapter = adapter
    return if (currentAdapter is ItemAdapter) {
      currentAdapter.transformViewHolder(viewHolder)
    } else viewHolder
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(e: MotionEvent): Boolean {
    // Ignore events with the same time as the last recorded event and events with more than one pointer
    return lastEventTime != e.eventTime && e.pointerCount == 1 && super.onTouchEvent(e)
  }

  override fun fling(velocityX: Int, velocityY: Int): Boolean {
    return super.fling((velocityX * velocityMultiplier).toInt(), velocityY)
  }

  /**
   * Final, because the scroll helpers call linearLayoutManager directly and assume it is the
   * active manager.
   */
  final override fun setLayoutManager(layout: LayoutManager?) {
    super.setLayoutManager(layout)
  }

  override fun onDetachedFromWindow() {
    // Swaps in a new default adapter on detach, so the list no longer refers to the previous
    // adapter.
    super.setAdapter(DataSourceListAdapter())
    super.onDetachedFromWindow()
  }

  companion object {
    /**
     * Shared by all instances through the companion object; touches whose event time equals it are
     * ignored.
     */
    @JvmField
    var lastEventTime: Long = -1
  }

  interface LayoutCompleteListener {
    fun onLayoutComplete(state: RecyclerView.State?)
  }

  open class FixedSpeedSmoothScroller(context: Context?) : LinearSmoothScroller(context) {

    override fun calculateTimeForScrolling(dx: Int): Int {
      // Returns the time in milliseconds: 5 ms for moves under one pixel, otherwise 60 ms whatever
      // the distance, so long and short scrolls take the same time.
      return if (dx < 1) 5 else 60
    }
  }

  class CenterSmoothScroller(context: Context?) : FixedSpeedSmoothScroller(context) {
    /**
     * For example, with box 0..1000 (centre 500) and view 100..300 (centre 200), this returns 300
     * and the view is moved so the two centres line up.
     */
    override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
      // Get the center x of the recyclerview
      val boxCenterX = boxStart + (boxEnd - boxStart) / 2
      // Get the center of the view holder
      val viewHolderCenterX = viewStart + (viewEnd - viewStart) / 2
      // Return the distance from the center
      return boxCenterX - viewHolderCenterX
    }
  }

  inner class LinearLayoutManager : androidx.recyclerview.widget.LinearLayoutManager {
    var layoutCompleteCallback: LayoutCompleteListener? = null

    constructor(context: Context?) : super(context)
    constructor(context: Context?, orientation: Int, reverseLayout: Boolean) : super(
      context, orientation, reverseLayout
    )

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
      context, attrs, defStyleAttr, defStyleRes
    )

    /**
     * The callback runs after the superclass has finished layout, so positions queried during the
     * retry are current.
     */
    override fun onLayoutCompleted(state: RecyclerView.State) {
      super.onLayoutCompleted(state)
      layoutCompleteCallback?.onLayoutComplete(state)
    }
  }

  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    super.onLayout(changed, l, t, r, b)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      val gesturesInsets = rootView.rootWindowInsets.systemGestureInsets
      // Left strip covering the left gesture inset over the full height.
      gestureExclusionRects[0].set(0, 0, gesturesInsets.left, height)
      // Right strip: with width 1080 and a right inset of 40 it spans x 1040 to 1080.
      gestureExclusionRects[1].set(width - gesturesInsets.right, 0, width, height)
      systemGestureExclusionRects = gestureExclusionRects
    }
  }
}
