/*
 * Stand-in for androidx.recyclerview's GridLayoutManager (no registry here serves it): lays the
 * item views out in lines of spanCount equal cells.
 */
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
  private int spanCount;

  public GridLayoutManager(Context context, int spanCount) {
    super(context, VERTICAL, false);
    setSpanCount(spanCount);
  }

  public int getSpanCount() {
    return spanCount;
  }

  public void setSpanCount(int spanCount) {
    if (spanCount < 1) {
      throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
    }
    this.spanCount = spanCount;
  }

  /**
   * One cell per item here; the library's grid also offers a SpanSizeLookup.
   */
  @Override
  int spans() {
    return spanCount;
  }
}
