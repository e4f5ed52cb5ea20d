/*
 * Stand-in for androidx.recyclerview's LinearSmoothScroller (no registry here serves it): scrolls
 * its target position into view, by the distance calculateDtToFit gives, over the time
 * calculateTimeForScrolling gives.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.DisplayMetrics;

public class LinearSmoothScroller extends RecyclerView.SmoothScroller {
  public static final int SNAP_TO_START = -1;
  public static final int SNAP_TO_END = 1;
  public static final int SNAP_TO_ANY = 0;
  private static final float MILLISECONDS_PER_INCH = 25f;

  private final float millisecondsPerPx;

  public LinearSmoothScroller(Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    millisecondsPerPx = MILLISECONDS_PER_INCH / metrics.densityDpi;
  }

  protected int calculateTimeForScrolling(int dx) {
    return (int) Math.ceil(Math.abs(dx) * millisecondsPerPx);
  }

  protected int getHorizontalSnapPreference() {
    return SNAP_TO_ANY;
  }

  /** The distance that moves the view into the box, by the snap preference; 0 if it already fits. */
  public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
    switch (snapPreference) {
      case SNAP_TO_START:
        return boxStart - viewStart;
      case SNAP_TO_END:
        return boxEnd - viewEnd;
      // Unknown preferences act as SNAP_TO_ANY here; the library throws IllegalArgumentException.
      default:
        int dtStart = boxStart - viewStart;
        if (dtStart > 0) {
          return dtStart;
        }
        int dtEnd = boxEnd - viewEnd;
        return dtEnd < 0 ? dtEnd : 0;
    }
  }

  @Override
  int distanceToFit(int viewStart, int viewEnd, int boxStart, int boxEnd) {
    // Takes the horizontal preference on either axis here; the library asks
    // getVerticalSnapPreference for vertical scrolls.
    return calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, getHorizontalSnapPreference());
  }

  @Override
  int durationFor(int distance) {
    return calculateTimeForScrolling(distance);
  }
}
