/*
 * Stand-in for androidx.recyclerview's ItemTouchHelper (no registry here serves it): a long press
 * on an item whose callback allows dragging picks it up, the item follows the finger along the
 * list, passing over another item asks the callback to move it there, and the release hands it
 * to clearView. Swiping is not offered (no caller allows it).
 */
package androidx.recyclerview.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A plain class here; the library's helper is a RecyclerView.ItemDecoration.
 */
public class ItemTouchHelper {
  public static final int UP = 1;
  public static final int DOWN = 1 << 1;
  public static final int LEFT = 1 << 2;
  public static final int RIGHT = 1 << 3;
  public static final int START = LEFT << 2;
  public static final int END = RIGHT << 2;
  static final int DIRECTION_FLAG_COUNT = 8;

  private final Callback callback;
  private RecyclerView recyclerView;
  private RecyclerView.ViewHolder selected;
  private float downX;
  private float downY;
  private int startLeft;
  private int startTop;
  private long dragStart;

  public ItemTouchHelper(Callback callback) {
    this.callback = callback;
  }

  public void attachToRecyclerView(RecyclerView recyclerView) {
    if (this.recyclerView == recyclerView) {
      return;
    }
    if (this.recyclerView != null) {
      this.recyclerView.touchHelper = null;
      this.recyclerView.touchHelperGestures = null;
    }
    this.recyclerView = recyclerView;
    if (recyclerView != null) {
      recyclerView.touchHelper = this;
      recyclerView.touchHelperGestures = new GestureDetector(recyclerView.getContext(),
          new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
              if (!callback.isLongPressDragEnabled()) {
                return;
              }
              View child = childUnder(e.getX(), e.getY(), null);
              RecyclerView.ViewHolder holder = child == null ? null : ItemTouchHelper.this.recyclerView.getChildViewHolder(child);
              if (holder != null) {
                startDrag(holder);
              }
            }
          });
    }
  }

  /** Picks the item up, if its callback gives it drag directions. */
  public void startDrag(RecyclerView.ViewHolder viewHolder) {
    int flags = callback.getMovementFlags(recyclerView, viewHolder);
    if ((flags >> (2 * DIRECTION_FLAG_COUNT)) == 0 || viewHolder.itemView.getParent() != recyclerView) {
      return;
    }
    selected = viewHolder;
    startLeft = viewHolder.itemView.getLeft();
    startTop = viewHolder.itemView.getTop();
    dragStart = System.currentTimeMillis();
    if (recyclerView.getParent() != null) {
      recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
    }
  }

  private View childUnder(float x, float y, View except) {
    for (int i = recyclerView.getChildCount() - 1; i >= 0; i--) {
      View child = recyclerView.getChildAt(i);
      if (child != except && x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
        return child;
      }
    }
    return null;
  }

  /** Called first by the list for every touch event; true while an item is being dragged. */
  boolean onTouch(MotionEvent e) {
    if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
      downX = e.getX();
      downY = e.getY();
    }
    if (selected == null) {
      recyclerView.touchHelperGestures.onTouchEvent(e);
      if (selected == null) {
        return false;
      }
    }
    View view = selected.itemView;
    boolean horizontal = recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager().canScrollHorizontally();
    switch (e.getActionMasked()) {
      case MotionEvent.ACTION_MOVE:
        if (horizontal) {
          view.setTranslationX(e.getX() - downX + startLeft - view.getLeft());
        } else {
          view.setTranslationY(e.getY() - downY + startTop - view.getTop());
        }
        View over = childUnder(e.getX(), e.getY(), view);
        RecyclerView.ViewHolder target = over == null ? null : recyclerView.getChildViewHolder(over);
        if (target != null) {
          // Called here on each move over any other item, ignoring its result; the library filters
          // targets through canDropOver and a move threshold and calls onMoved when onMove returns
          // true.
          callback.onMove(recyclerView, selected, target);
        }
        int size = horizontal ? recyclerView.getWidth() : recyclerView.getHeight();
        float at = horizontal ? e.getX() : e.getY();
        int outOfBounds = at < 0 ? (int) at : at > size ? (int) (at - size) : 0;
        if (outOfBounds != 0) {
          int viewSize = horizontal ? view.getWidth() : view.getHeight();
          int step = callback.interpolateOutOfBoundsScroll(recyclerView, viewSize, outOfBounds, size,
              System.currentTimeMillis() - dragStart);
          recyclerView.scrollBy(step, step);
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        RecyclerView.ViewHolder dropped = selected;
        selected = null;
        callback.clearView(recyclerView, dropped);
        break;
      default:
        break;
    }
    return true;
  }

  public abstract static class Callback {
    public static int makeMovementFlags(int dragFlags, int swipeFlags) {
      // Leaves the lowest eight bits empty here; the library also sets them to the drag and swipe
      // flags combined.
      return (swipeFlags << DIRECTION_FLAG_COUNT) | (dragFlags << (2 * DIRECTION_FLAG_COUNT));
    }

    public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

    public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

    public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

    public boolean isLongPressDragEnabled() {
      return true;
    }

    /**
     * Resets only the translations here; the library's default also restores the elevation it
     * raised during the drag.
     */
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      viewHolder.itemView.setTranslationX(0);
      viewHolder.itemView.setTranslationY(0);
    }

    public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds,
        int totalSize, long msSinceStartScroll) {
      // Caps each step at 20 pixels here, ignoring time and view size; the library eases the step
      // in over two seconds, capped per frame in dp.
      return Integer.signum(viewSizeOutOfBounds) * Math.min(Math.abs(viewSizeOutOfBounds), 20);
    }
  }

  public abstract static class SimpleCallback extends Callback {
    private final int dragDirs;
    private final int swipeDirs;

    public SimpleCallback(int dragDirs, int swipeDirs) {
      this.dragDirs = dragDirs;
      this.swipeDirs = swipeDirs;
    }

    public int getDragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      return dragDirs;
    }

    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      return swipeDirs;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      return makeMovementFlags(getDragDirs(recyclerView, viewHolder), getSwipeDirs(recyclerView, viewHolder));
    }
  }
}
