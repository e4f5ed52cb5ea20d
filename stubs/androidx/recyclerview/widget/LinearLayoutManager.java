/*
 * Stand-in for androidx.recyclerview's LinearLayoutManager (no registry here serves it): lays the
 * item views out one after another in a row or a column (in lines of spanCount cells for the grid
 * subclass), scrolls along that axis and reports which positions are visible.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
  public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
  public static final int VERTICAL = RecyclerView.VERTICAL;

  private int orientation;
  private final boolean reverseLayout;
  private int initialPrefetchItemCount = 2;
  /** Start and end of each item along the scrolling axis, in content coordinates (no padding). */
  private int[] starts = new int[0];
  private int[] ends = new int[0];
  private int contentLength;
  private boolean laidOut;
  private int pendingPosition = RecyclerView.NO_POSITION;
  private int pendingOffset;

  public LinearLayoutManager(Context context) {
    this(context, VERTICAL, false);
  }

  public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    this.orientation = orientation;
    this.reverseLayout = reverseLayout;
  }

  public LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    // Ignores the attributes here and always gives a column; the library reads orientation,
    // reverseLayout and stackFromEnd from them.
    this(context, VERTICAL, false);
  }

  public int getOrientation() {
    return orientation;
  }

  public void setOrientation(int orientation) {
    // Accepts any value here; the library throws IllegalArgumentException for anything but
    // HORIZONTAL or VERTICAL.
    this.orientation = orientation;
    if (recyclerView != null) {
      recyclerView.requestLayout();
    }
  }

  public int getInitialPrefetchItemCount() {
    return initialPrefetchItemCount;
  }

  public void setInitialPrefetchItemCount(int count) {
    // Stored but never read here, as every item view exists at once; the library uses it to
    // prefetch items of a nested list.
    initialPrefetchItemCount = count;
  }

  @Override
  public boolean canScrollHorizontally() {
    return orientation == HORIZONTAL;
  }

  @Override
  public boolean canScrollVertically() {
    return orientation == VERTICAL;
  }

  int spans() {
    return 1;
  }

  private boolean horizontal() {
    return orientation == HORIZONTAL;
  }

  private int mainSpace() {
    return horizontal() ? getWidth() - getPaddingLeft() - getPaddingRight() : getHeight() - getPaddingTop() - getPaddingBottom();
  }

  private static int marginsAlong(View child, boolean horizontal) {
    if (!(child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
      return 0;
    }
    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
    return horizontal ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
  }

  /** Measures every item against the given cross-axis space; returns the tallest line's cross size. */
  private int measureChildren(int crossSpec, int mainSpace) {
    RecyclerView rv = recyclerView;
    int spans = spans();
    boolean horizontal = horizontal();
    int crossSize = View.MeasureSpec.getSize(crossSpec);
    int crossMode = View.MeasureSpec.getMode(crossSpec);
    // Integer division here, so 100 pixels over 3 spans gives cells of 33 and leaves 1 unused; the
    // library's grid spreads that remainder over the cells.
    int cell = spans > 1 ? crossSize / spans : crossSize;
    int maxCross = 0;
    for (int i = 0; i < rv.getChildCount(); i++) {
      View child = rv.getChildAt(i);
      ViewGroup.LayoutParams lp = child.getLayoutParams();
      if (lp == null) {
        lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        child.setLayoutParams(lp);
      }
      int mainLp = horizontal ? lp.width : lp.height;
      int crossLp = horizontal ? lp.height : lp.width;
      int mainMargins = marginsAlong(child, horizontal);
      int crossMargins = marginsAlong(child, !horizontal);
      int mainChildSpec;
      if (mainLp >= 0) {
        mainChildSpec = View.MeasureSpec.makeMeasureSpec(mainLp, View.MeasureSpec.EXACTLY);
      } else if (mainLp == ViewGroup.LayoutParams.MATCH_PARENT && mainSpace > 0) {
        mainChildSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, mainSpace - mainMargins), View.MeasureSpec.EXACTLY);
      } else {
        mainChildSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      }
      int crossChildSpec;
      if (spans > 1 && crossMode != View.MeasureSpec.UNSPECIFIED) {
        crossChildSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, cell - crossMargins), View.MeasureSpec.EXACTLY);
      } else {
        crossChildSpec = ViewGroup.getChildMeasureSpec(
            View.MeasureSpec.makeMeasureSpec(cell, crossMode), crossMargins, crossLp);
      }
      if (horizontal) {
        child.measure(mainChildSpec, crossChildSpec);
        maxCross = Math.max(maxCross, child.getMeasuredHeight() + crossMargins);
      } else {
        child.measure(crossChildSpec, mainChildSpec);
        maxCross = Math.max(maxCross, child.getMeasuredWidth() + crossMargins);
      }
    }
    return spans > 1 ? maxCross * spans : maxCross;
  }

  /** Places the measured items along the scrolling axis, line by line. */
  private void computeStarts() {
    RecyclerView rv = recyclerView;
    int count = rv.getChildCount();
    int spans = spans();
    starts = new int[count];
    ends = new int[count];
    int lineStart = 0;
    int lineSize = 0;
    for (int i = 0; i < count; i++) {
      View child = rv.getChildAt(i);
      if (i > 0 && i % spans == 0) {
        lineStart += lineSize;
        lineSize = 0;
      }
      int size = (horizontal() ? child.getMeasuredWidth() : child.getMeasuredHeight()) + marginsAlong(child, horizontal());
      starts[i] = lineStart;
      ends[i] = lineStart + size;
      lineSize = Math.max(lineSize, size);
    }
    contentLength = lineStart + lineSize;
  }

  @Override
  void measure(int widthSpec, int heightSpec) {
    RecyclerView rv = recyclerView;
    boolean horizontal = horizontal();
    int mainSpec = horizontal ? widthSpec : heightSpec;
    int crossSpec = horizontal ? heightSpec : widthSpec;
    int mainPadding = horizontal ? rv.getPaddingLeft() + rv.getPaddingRight() : rv.getPaddingTop() + rv.getPaddingBottom();
    int crossPadding = horizontal ? rv.getPaddingTop() + rv.getPaddingBottom() : rv.getPaddingLeft() + rv.getPaddingRight();
    int crossInner = Math.max(0, View.MeasureSpec.getSize(crossSpec) - crossPadding);
    int mainInner = View.MeasureSpec.getMode(mainSpec) == View.MeasureSpec.UNSPECIFIED
        ? 0 : Math.max(0, View.MeasureSpec.getSize(mainSpec) - mainPadding);
    int cross = measureChildren(View.MeasureSpec.makeMeasureSpec(crossInner, View.MeasureSpec.getMode(crossSpec)), mainInner);
    computeStarts();
    int mainSize = View.resolveSize(contentLength + mainPadding, mainSpec);
    int crossSize = View.resolveSize(cross + crossPadding, crossSpec);
    if (horizontal) {
      rv.setMeasuredDimensionCompat(mainSize, crossSize);
    } else {
      rv.setMeasuredDimensionCompat(crossSize, mainSize);
    }
  }

  @Override
  public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
    RecyclerView rv = recyclerView;
    boolean horizontal = horizontal();
    int crossSpace = horizontal ? getHeight() - getPaddingTop() - getPaddingBottom() : getWidth() - getPaddingLeft() - getPaddingRight();
    measureChildren(View.MeasureSpec.makeMeasureSpec(crossSpace, View.MeasureSpec.EXACTLY), mainSpace());
    computeStarts();
    laidOut = true;
    if (pendingPosition != RecyclerView.NO_POSITION && pendingPosition < starts.length) {
      offset = starts[pendingPosition] - pendingOffset;
    }
    pendingPosition = RecyclerView.NO_POSITION;
    offset = Math.max(0, Math.min(maxOffset(), offset));
    int spans = spans();
    int cell = spans > 1 ? crossSpace / spans : crossSpace;
    for (int i = 0; i < rv.getChildCount(); i++) {
      View child = rv.getChildAt(i);
      ViewGroup.MarginLayoutParams lp = child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
          ? (ViewGroup.MarginLayoutParams) child.getLayoutParams() : new ViewGroup.MarginLayoutParams(0, 0);
      int w = child.getMeasuredWidth();
      int h = child.getMeasuredHeight();
      int main = starts[i] - offset;
      if (reverseLayout) {
        main = mainSpace() - ends[i] + offset;
      }
      int crossStart = (i % spans) * cell;
      int left;
      int top;
      if (horizontal) {
        left = getPaddingLeft() + main + lp.leftMargin;
        top = getPaddingTop() + crossStart + lp.topMargin;
      } else {
        left = getPaddingLeft() + crossStart + lp.leftMargin;
        top = getPaddingTop() + main + lp.topMargin;
      }
      child.layout(left, top, left + w, top + h);
    }
    RecyclerView.SmoothScroller smooth = pendingSmoothScroll;
    pendingSmoothScroll = null;
    if (smooth != null) {
      runSmoothScroll(smooth);
    }
  }

  private void runSmoothScroll(RecyclerView.SmoothScroller smooth) {
    int position = smooth.getTargetPosition();
    if (position < 0 || position >= starts.length) {
      return;
    }
    int dt = smooth.distanceToFit(starts[position] - offset, ends[position] - offset, 0, mainSpace());
    int target = Math.max(0, Math.min(maxOffset(), offset - dt));
    if (target != offset) {
      recyclerView.smoothScrollBy(target - offset, smooth.durationFor(Math.abs(target - offset)));
    }
  }

  @Override
  public void startSmoothScroll(RecyclerView.SmoothScroller smoothScroller) {
    if (laidOut && !recyclerView.isLayoutRequested()) {
      runSmoothScroll(smoothScroller);
    } else {
      super.startSmoothScroll(smoothScroller);
    }
  }

  @Override
  int maxOffset() {
    return Math.max(0, contentLength - mainSpace());
  }

  /** Brings the item fully into view, to the nearer edge, unless it is already. */
  @Override
  void scrollToPosition(int position) {
    if (laidOut && position >= 0 && position < starts.length) {
      if (starts[position] < offset) {
        scrollToPositionWithOffset(position, 0);
      } else if (ends[position] > offset + mainSpace()) {
        scrollToPositionWithOffset(position, mainSpace() - (ends[position] - starts[position]));
      }
    } else {
      scrollToPositionWithOffset(position, 0);
    }
  }

  /** Lays the item out at the given distance from the list's start edge. */
  public void scrollToPositionWithOffset(int position, int offset) {
    pendingPosition = position;
    pendingOffset = offset;
    if (recyclerView != null) {
      recyclerView.scroller.abortAnimation();
      recyclerView.requestLayout();
    }
  }

  private int findVisible(boolean first, boolean completely) {
    if (!laidOut || starts.length != getItemCount()) {
      return RecyclerView.NO_POSITION;
    }
    int space = mainSpace();
    for (int k = 0; k < starts.length; k++) {
      int i = first ? k : starts.length - 1 - k;
      boolean visible = completely
          ? starts[i] >= offset && ends[i] <= offset + space
          : ends[i] > offset && starts[i] < offset + space;
      if (visible) {
        return i;
      }
    }
    return RecyclerView.NO_POSITION;
  }

  public int findFirstVisibleItemPosition() {
    return findVisible(true, false);
  }

  public int findLastVisibleItemPosition() {
    return findVisible(false, false);
  }

  public int findFirstCompletelyVisibleItemPosition() {
    return findVisible(true, true);
  }

  public int findLastCompletelyVisibleItemPosition() {
    return findVisible(false, true);
  }
}
