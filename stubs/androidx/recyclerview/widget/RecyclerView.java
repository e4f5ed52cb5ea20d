/*
 * Stand-in for androidx.recyclerview's RecyclerView (no registry here serves androidx.recyclerview):
 * a scrolling list that creates and binds one view per adapter item (no recycling) and lets its
 * LayoutManager lay them out in a row, a column or a grid. Only the members this project calls.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
  public static final int HORIZONTAL = 0;
  public static final int VERTICAL = 1;
  public static final int NO_POSITION = -1;

  private Adapter adapter;
  private LayoutManager layoutManager;
  private ItemAnimator itemAnimator = new DefaultItemAnimator();
  /** One holder per adapter position, in adapter order. */
  final ArrayList<ViewHolder> holders = new ArrayList<>();
  final OverScroller scroller;
  private final int touchSlop;
  private final int minFlingVelocity;
  private final int maxFlingVelocity;
  private VelocityTracker velocityTracker;
  private float lastTouchX, lastTouchY, downX, downY;
  private boolean dragging;
  ItemTouchHelper touchHelper;
  GestureDetector touchHelperGestures;

  public RecyclerView(Context context) {
    this(context, null);
  }

  public RecyclerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    scroller = new OverScroller(context);
    ViewConfiguration vc = ViewConfiguration.get(context);
    touchSlop = vc.getScaledTouchSlop();
    minFlingVelocity = vc.getScaledMinimumFlingVelocity();
    maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    setWillNotDraw(true);
  }

  public Adapter getAdapter() {
    return adapter;
  }

  public void setAdapter(Adapter adapter) {
    if (this.adapter != null) {
      this.adapter.recyclerViews.remove(this);
      this.adapter.onDetachedFromRecyclerView(this);
    }
    this.adapter = adapter;
    if (adapter != null) {
      adapter.recyclerViews.add(this);
      adapter.onAttachedToRecyclerView(this);
    }
    if (layoutManager != null) {
      layoutManager.offset = 0;
    }
    rebuild();
  }

  public LayoutManager getLayoutManager() {
    return layoutManager;
  }

  public void setLayoutManager(LayoutManager layout) {
    // Attaches here even a manager already held by another list, and leaves the old manager's link
    // in place; the library throws IllegalArgumentException for the first and detaches the old
    // one.
    layoutManager = layout;
    if (layout != null) {
      layout.recyclerView = this;
    }
    requestLayout();
  }

  public ItemAnimator getItemAnimator() {
    return itemAnimator;
  }

  public void setItemAnimator(ItemAnimator animator) {
    itemAnimator = animator;
  }

  public void setHasFixedSize(boolean hasFixedSize) {
    // Sizes are measured on every layout here, so the hint changes nothing.
  }

  public void scrollToPosition(int position) {
    if (layoutManager != null) {
      layoutManager.scrollToPosition(position);
    }
  }

  public void smoothScrollToPosition(int position) {
    if (layoutManager != null) {
      LinearSmoothScroller scroller = new LinearSmoothScroller(getContext());
      scroller.setTargetPosition(position);
      layoutManager.startSmoothScroll(scroller);
    }
  }

  public boolean fling(int velocityX, int velocityY) {
    if (layoutManager == null) {
      return false;
    }
    int velocity = layoutManager.canScrollHorizontally() ? velocityX : velocityY;
    if (Math.abs(velocity) < minFlingVelocity) {
      return false;
    }
    velocity = Math.max(-maxFlingVelocity, Math.min(maxFlingVelocity, velocity));
    scroller.fling(layoutManager.offset, 0, velocity, 0, 0, layoutManager.maxOffset(), 0, 0);
    postInvalidateOnAnimation();
    return true;
  }

  @Override
  public void scrollBy(int x, int y) {
    if (layoutManager != null) {
      layoutManager.scrollBy(layoutManager.canScrollHorizontally() ? x : y);
    }
  }

  void smoothScrollBy(int delta, int duration) {
    scroller.startScroll(layoutManager.offset, 0, delta, 0, Math.max(duration, 1));
    postInvalidateOnAnimation();
  }

  @Override
  public void computeScroll() {
    if (layoutManager != null && scroller.computeScrollOffset()) {
      layoutManager.scrollBy(scroller.getCurrX() - layoutManager.offset);
      postInvalidateOnAnimation();
    }
  }

  /** The holder whose item view is the given direct child, or null. */
  public ViewHolder getChildViewHolder(View child) {
    // A view whose parent is another group gives null here; the library throws
    // IllegalArgumentException when the view's parent is neither null nor this list.
    for (ViewHolder holder : holders) {
      if (holder.itemView == child) {
        return holder;
      }
    }
    return null;
  }

  public ViewHolder findViewHolderForAdapterPosition(int position) {
    // Gives a holder for every valid position here, as all exist; the library gives null for items
    // not currently laid out.
    return position >= 0 && position < holders.size() ? holders.get(position) : null;
  }

  // region adapter changes
  private boolean offMainThread(Runnable change) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      post(change);
      return true;
    }
    return false;
  }

  void rebuild() {
    if (offMainThread(this::rebuild)) {
      return;
    }
    for (ViewHolder holder : holders) {
      holder.owner = null;
      if (adapter != null) {
        adapter.onViewRecycled(holder);
      }
    }
    holders.clear();
    removeAllViews();
    int count = adapter == null ? 0 : adapter.getItemCount();
    for (int i = 0; i < count; i++) {
      insertHolder(i);
    }
    requestLayout();
  }

  @SuppressWarnings("unchecked")
  private void insertHolder(int position) {
    ViewHolder holder = adapter.createViewHolder(this, adapter.getItemViewType(position));
    holder.owner = this;
    holders.add(position, holder);
    renumber();
    addView(holder.itemView, position);
    adapter.onBindViewHolder(holder, position);
  }

  private void renumber() {
    for (int i = 0; i < holders.size(); i++) {
      holders.get(i).position = i;
    }
  }

  @SuppressWarnings("unchecked")
  void itemsChanged(int start, int count, Object payload) {
    if (offMainThread(() -> itemsChanged(start, count, payload))) {
      return;
    }
    for (int i = start; i < start + count && i < holders.size(); i++) {
      List<Object> payloads = new ArrayList<>();
      if (payload != null) {
        payloads.add(payload);
      }
      adapter.onBindViewHolder(holders.get(i), i, payloads);
    }
    requestLayout();
  }

  void itemsInserted(int start, int count) {
    if (offMainThread(() -> itemsInserted(start, count))) {
      return;
    }
    for (int i = start; i < start + count; i++) {
      insertHolder(i);
    }
    requestLayout();
  }

  @SuppressWarnings("unchecked")
  void itemsRemoved(int start, int count) {
    if (offMainThread(() -> itemsRemoved(start, count))) {
      return;
    }
    for (int i = 0; i < count && start < holders.size(); i++) {
      ViewHolder holder = holders.remove(start);
      holder.owner = null;
      removeView(holder.itemView);
      adapter.onViewRecycled(holder);
    }
    renumber();
    requestLayout();
  }

  void itemMoved(int from, int to) {
    if (offMainThread(() -> itemMoved(from, to))) {
      return;
    }
    ViewHolder holder = holders.remove(from);
    holders.add(to, holder);
    removeView(holder.itemView);
    addView(holder.itemView, to);
    renumber();
    requestLayout();
  }
  // endregion

  // region layout
  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {
    if (layoutManager == null) {
      super.onMeasure(widthSpec, heightSpec);
      return;
    }
    layoutManager.measure(widthSpec, heightSpec);
  }

  void setMeasuredDimensionCompat(int width, int height) {
    setMeasuredDimension(width, height);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    if (layoutManager != null) {
      State state = new State(holders.size());
      layoutManager.onLayoutChildren(new Recycler(), state);
      layoutManager.onLayoutCompleted(state);
    }
  }

  @Override
  public LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new MarginLayoutParams(getContext(), attrs);
  }

  @Override
  protected LayoutParams generateDefaultLayoutParams() {
    // MarginLayoutParams here, even with no layout manager; the library asks its LayoutManager for
    // RecyclerView.LayoutParams and throws IllegalStateException when there is none.
    return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  }

  @Override
  protected LayoutParams generateLayoutParams(LayoutParams p) {
    return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
  }

  @Override
  protected boolean checkLayoutParams(LayoutParams p) {
    return p instanceof MarginLayoutParams;
  }
  // endregion

  // region touch
  @Override
  public boolean dispatchTouchEvent(MotionEvent e) {
    if (touchHelper != null && touchHelper.onTouch(e)) {
      return true;
    }
    return super.dispatchTouchEvent(e);
  }

  private float along(float x, float y) {
    return layoutManager.canScrollHorizontally() ? x : y;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent e) {
    if (layoutManager == null) {
      return false;
    }
    switch (e.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX = lastTouchX = e.getX();
        downY = lastTouchY = e.getY();
        dragging = !scroller.isFinished();
        scroller.abortAnimation();
        break;
      case MotionEvent.ACTION_MOVE:
        if (Math.abs(along(e.getX() - downX, e.getY() - downY)) > touchSlop) {
          dragging = true;
          lastTouchX = e.getX();
          lastTouchY = e.getY();
        }
        break;
      default:
        break;
    }
    return dragging;
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    if (layoutManager == null) {
      return false;
    }
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
    velocityTracker.addMovement(e);
    switch (e.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX = lastTouchX = e.getX();
        downY = lastTouchY = e.getY();
        scroller.abortAnimation();
        break;
      case MotionEvent.ACTION_MOVE:
        if (!dragging && Math.abs(along(e.getX() - downX, e.getY() - downY)) > touchSlop) {
          dragging = true;
          if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
          }
        }
        if (dragging) {
          layoutManager.scrollBy(Math.round(along(lastTouchX - e.getX(), lastTouchY - e.getY())));
        }
        lastTouchX = e.getX();
        lastTouchY = e.getY();
        break;
      case MotionEvent.ACTION_UP:
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        if (dragging) {
          fling(-(int) velocityTracker.getXVelocity(), -(int) velocityTracker.getYVelocity());
        }
        // fall through
      case MotionEvent.ACTION_CANCEL:
        dragging = false;
        velocityTracker.recycle();
        velocityTracker = null;
        break;
      default:
        break;
    }
    return true;
  }
  // endregion

  public abstract static class Adapter<VH extends ViewHolder> {
    final ArrayList<RecyclerView> recyclerViews = new ArrayList<>();

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
      onBindViewHolder(holder, position);
    }

    public abstract int getItemCount();

    public int getItemViewType(int position) {
      return 0;
    }

    public final VH createViewHolder(ViewGroup parent, int viewType) {
      VH holder = onCreateViewHolder(parent, viewType);
      holder.itemViewType = viewType;
      return holder;
    }

    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    }

    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    }

    public void onViewRecycled(VH holder) {
    }

    public final void notifyDataSetChanged() {
      for (RecyclerView rv : new ArrayList<>(recyclerViews)) {
        rv.rebuild();
      }
    }

    public final void notifyItemChanged(int position) {
      notifyItemRangeChanged(position, 1, null);
    }

    public final void notifyItemChanged(int position, Object payload) {
      notifyItemRangeChanged(position, 1, payload);
    }

    public final void notifyItemRangeChanged(int start, int count) {
      notifyItemRangeChanged(start, count, null);
    }

    public final void notifyItemRangeChanged(int start, int count, Object payload) {
      for (RecyclerView rv : new ArrayList<>(recyclerViews)) {
        rv.itemsChanged(start, count, payload);
      }
    }

    public final void notifyItemInserted(int position) {
      notifyItemRangeInserted(position, 1);
    }

    public final void notifyItemRangeInserted(int start, int count) {
      for (RecyclerView rv : new ArrayList<>(recyclerViews)) {
        rv.itemsInserted(start, count);
      }
    }

    public final void notifyItemRemoved(int position) {
      notifyItemRangeRemoved(position, 1);
    }

    public final void notifyItemRangeRemoved(int start, int count) {
      for (RecyclerView rv : new ArrayList<>(recyclerViews)) {
        rv.itemsRemoved(start, count);
      }
    }

    public final void notifyItemMoved(int from, int to) {
      for (RecyclerView rv : new ArrayList<>(recyclerViews)) {
        rv.itemMoved(from, to);
      }
    }
  }

  public abstract static class ViewHolder {
    public final View itemView;
    RecyclerView owner;
    int position = NO_POSITION;
    int itemViewType;

    public ViewHolder(View itemView) {
      if (itemView == null) {
        throw new IllegalArgumentException("itemView may not be null");
      }
      this.itemView = itemView;
    }

    /** The item's position in the adapter, or NO_POSITION while it is not in a list. */
    public final int getAdapterPosition() {
      return owner == null ? NO_POSITION : position;
    }

    public final int getLayoutPosition() {
      // Equal to the adapter position here, as changes apply at once; in the library the two
      // differ until a pending adapter change is laid out.
      return getAdapterPosition();
    }

    public final int getItemViewType() {
      return itemViewType;
    }
  }

  /** Positions and lays out the item views; the scroll offset runs along its one scrolling axis. */
  public abstract static class LayoutManager {
    RecyclerView recyclerView;
    int offset;
    SmoothScroller pendingSmoothScroll;

    public abstract boolean canScrollHorizontally();

    public abstract boolean canScrollVertically();

    abstract void measure(int widthSpec, int heightSpec);

    abstract int maxOffset();

    abstract void scrollToPosition(int position);

    public void onLayoutChildren(Recycler recycler, State state) {
    }

    public void onLayoutCompleted(State state) {
    }

    public void startSmoothScroll(SmoothScroller smoothScroller) {
      pendingSmoothScroll = smoothScroller;
      if (recyclerView != null) {
        recyclerView.requestLayout();
      }
    }

    public void setItemPrefetchEnabled(boolean enabled) {
      // Every item view exists at once here, so there is nothing to prefetch.
    }

    void scrollBy(int delta) {
      int target = Math.max(0, Math.min(maxOffset(), offset + delta));
      int moved = target - offset;
      if (moved == 0 || recyclerView == null) {
        return;
      }
      offset = target;
      for (int i = 0; i < recyclerView.getChildCount(); i++) {
        View child = recyclerView.getChildAt(i);
        if (canScrollHorizontally()) {
          child.offsetLeftAndRight(-moved);
        } else {
          child.offsetTopAndBottom(-moved);
        }
      }
      recyclerView.invalidate();
    }

    public int getWidth() {
      return recyclerView == null ? 0 : recyclerView.getWidth();
    }

    public int getHeight() {
      return recyclerView == null ? 0 : recyclerView.getHeight();
    }

    public int getPaddingLeft() {
      return recyclerView == null ? 0 : recyclerView.getPaddingLeft();
    }

    public int getPaddingRight() {
      return recyclerView == null ? 0 : recyclerView.getPaddingRight();
    }

    public int getPaddingTop() {
      return recyclerView == null ? 0 : recyclerView.getPaddingTop();
    }

    public int getPaddingBottom() {
      return recyclerView == null ? 0 : recyclerView.getPaddingBottom();
    }

    public int getItemCount() {
      return recyclerView == null ? 0 : recyclerView.holders.size();
    }
  }

  public static class State {
    private final int itemCount;

    State(int itemCount) {
      this.itemCount = itemCount;
    }

    public int getItemCount() {
      return itemCount;
    }
  }

  /** Views are never recycled here; the type exists for the layout callbacks. */
  public static class Recycler {
  }

  public abstract static class SmoothScroller {
    private int targetPosition = NO_POSITION;

    public void setTargetPosition(int targetPosition) {
      this.targetPosition = targetPosition;
    }

    public int getTargetPosition() {
      return targetPosition;
    }

    /** The signed distance by which the target view is to move, 0 when it already fits. */
    abstract int distanceToFit(int viewStart, int viewEnd, int boxStart, int boxEnd);

    abstract int durationFor(int distance);
  }

  /** Holds the animation durations; item changes are shown without animation here. */
  public abstract static class ItemAnimator {
    private long addDuration = 120;
    private long removeDuration = 120;
    private long moveDuration = 250;
    private long changeDuration = 250;

    public long getAddDuration() {
      return addDuration;
    }

    public void setAddDuration(long addDuration) {
      this.addDuration = addDuration;
    }

    public long getRemoveDuration() {
      return removeDuration;
    }

    public void setRemoveDuration(long removeDuration) {
      this.removeDuration = removeDuration;
    }

    public long getMoveDuration() {
      return moveDuration;
    }

    public void setMoveDuration(long moveDuration) {
      this.moveDuration = moveDuration;
    }

    public long getChangeDuration() {
      return changeDuration;
    }

    public void setChangeDuration(long changeDuration) {
      this.changeDuration = changeDuration;
    }
  }
}
