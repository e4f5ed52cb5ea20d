/*
 * Checks TouchGesture against short synthetic touch streams. Each step wraps one MotionEvent from
 * event() in a gesture and recycles it. The tests rely on state carried from one obtained gesture
 * to the next, so a DOWN must be obtained and recycled before the MOVE or UP it prepares. Drags,
 * pinches, taps and double taps are read back through TransformDiff or the is* queries. The static
 * snap helpers are checked on their own, with no events.
 */
package app.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchGestureTest {

  /**
   * Builds an event from x,y pairs, one pointer per pair with ids 0, 1, …; event(ACTION_MOVE, 0,
   * 0, 200, 0) has two pointers. An odd trailing value is dropped by the integer division, and
   * both event times are 0.
   */
  private static MotionEvent event(int action, float... xy) {
    int count = xy.length / 2;
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
    for (int i = 0; i < count; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = xy[2 * i];
      coords[i].y = xy[2 * i + 1];
    }
    return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  /**
   * Takes the diff first and only then recycles the gesture, so every gesture these tests obtain
   * is recycled exactly once.
   */
  private static TouchGesture.TransformDiff diffOf(TouchGesture gesture) {
    TouchGesture.TransformDiff diff = gesture.obtainDiff();
    gesture.recycle();
    return diff;
  }

  @Test
  public void dragIsMeasuredFromTheDownPositionThroughTheGestureMatrix() {
    TouchGesture.obtainDefault(event(MotionEvent.ACTION_DOWN, 10, 10)).recycle();
    // Down at (10, 10) and move to (40, 50) give 40 − 10 = 30 and 50 − 10 = 40 under the identity
    // matrix.
    TouchGesture.TransformDiff diff = diffOf(TouchGesture.obtainDefault(event(MotionEvent.ACTION_MOVE, 40, 50)));
    assertEquals(30f, diff.xDiff, 1e-4f);
    assertEquals(40f, diff.yDiff, 1e-4f);

    Matrix scale = new Matrix();
    scale.setScale(2, 2);
    // With a 2× scale matrix the same finger path is expected to give (60, 80), so the diff is
    // measured in the matrix's mapped space and not in raw screen pixels.
    TouchGesture.obtainWithMatrix(event(MotionEvent.ACTION_DOWN, 10, 10), scale).recycle();
    diff = diffOf(TouchGesture.obtainWithMatrix(event(MotionEvent.ACTION_MOVE, 40, 50), scale));
    assertEquals(60f, diff.xDiff, 1e-4f);
    assertEquals(80f, diff.yDiff, 1e-4f);
  }

  @Test
  public void pinchGivesTheRatioOfTheFingerSpans() {
    TouchGesture.obtainDefault(event(MotionEvent.ACTION_DOWN, 0, 0)).recycle();
    TouchGesture.obtainDefault(event(MotionEvent.ACTION_POINTER_DOWN, 0, 0, 100, 0)).recycle();
    // The span between the two fingers grows from 100 to 200 along x, so the expected scale is 200
    // / 100 = 2.
    TouchGesture.TransformDiff diff = diffOf(TouchGesture.obtainDefault(event(MotionEvent.ACTION_MOVE, 0, 0, 200, 0)));
    assertEquals(2f, diff.scale, 1e-4f);
  }

  @Test
  public void quickReleasesAreTapsAndTwoMakeADoubleTapButNotWithTwoFingers() {
    TouchGesture.obtainDefault(event(MotionEvent.ACTION_DOWN, 10, 10)).recycle();
    // A down and up at the same spot is a tap, but on its own it does not yet make a double tap
    // pending.
    TouchGesture up = TouchGesture.obtainDefault(event(MotionEvent.ACTION_UP, 10, 10));
    assertTrue(up.isActionUp());
    assertTrue(up.isTap());
    assertFalse(up.isDoubleTapPending());
    up.recycle();
    TouchGesture.obtainDefault(event(MotionEvent.ACTION_DOWN, 10, 10)).recycle();
    // A second quick tap at the same spot is expected to report the pending double tap.
    up = TouchGesture.obtainDefault(event(MotionEvent.ACTION_UP, 10, 10));
    assertTrue(up.isDoubleTapPending());
    up.recycle();

    TouchGesture.obtainDefault(event(MotionEvent.ACTION_DOWN, 10, 10)).recycle();
    // Once a second pointer has gone down during the gesture, the closing up must not count as a
    // tap.
    TouchGesture.obtainDefault(event(MotionEvent.ACTION_POINTER_DOWN, 10, 10, 50, 50)).recycle();
    up = TouchGesture.obtainDefault(event(MotionEvent.ACTION_UP, 10, 10));
    assertFalse(up.isTap());
    up.recycle();
  }

  @Test
  public void snappingToStopsAndBackIsSymmetric() {
    float[] stops = {0, 90, 180};
    boolean[] snapped = new boolean[1];
    // Values within 10 of a stop snap onto it: 5 snaps to 0 and 84 snaps to 90. The boolean array
    // is an out-parameter that reports whether the snap happened.
    assertEquals(0f, TouchGesture.snapToNearestStopChecked(5, stops, 10, false, snapped), 0f);
    assertTrue(snapped[0]);
    assertEquals(90f, TouchGesture.snapToNearestStopChecked(84, stops, 10, false, snapped), 0f);
    assertTrue(snapped[0]);

    // Outside the snap bands the band is stretched over the whole segment.
    float snappedValue = TouchGesture.snapToNearestStopChecked(20, stops, 10, false, snapped);
    assertFalse(snapped[0]);
    // Between the bands, 10..80 is stretched over 0..90, so 20 maps to (20 − 10) · 90 / 70 ≈
    // 12.857. unsnapFromStops must map that value back to 20.
    assertEquals(90f * 10 / 70, snappedValue, 1e-4f);
    assertEquals(20f, TouchGesture.unsnapFromStops(snappedValue, stops, 10, false), 1e-3f);
  }
}
