/*
 * Tests TransformMatrix under Robolectric: reading rotation and mirroring, fitting a crop ratio,
 * the obtain and recycle pool, and blending two matrices with EVALUATOR.
 */
package app.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransformMatrixTest {

  @Test
  public void rotationAndMirrorAreReadFromTheMappedAxes() {
    TransformMatrix rotated = TransformMatrix.obtain();
    rotated.setRotate(30);
    assertEquals(30f, rotated.getRotationCcw(), 1e-3f);
    assertFalse(rotated.hasSkew());
    // Here mirrorAngle adds the rotation: 10 plus 30 gives 40.
    assertEquals(40f, rotated.mirrorAngle(10), 1e-3f);

    TransformMatrix mirrored = TransformMatrix.obtain();
    mirrored.setScale(-1, 1);
    assertTrue(mirrored.isMirroredX());
    // A mirror counts as skew, and a flip in x reads as a rotation of 180, so mirrorAngle(10)
    // gives 180 minus 10.
    assertTrue(mirrored.hasSkew());
    assertEquals(180f, mirrored.getRotationCcw(), 1e-3f);
    assertEquals(170f, mirrored.mirrorAngle(10), 1e-3f);
    rotated.recycle();
    mirrored.recycle();
  }

  @Test
  public void cropRatioFitsTheRotatedRectAroundItsCenter() {
    TransformMatrix matrix = TransformMatrix.obtain();
    RectF rect = new RectF(0, 0, 100, 100);
    matrix.fitCropRatio(rect, 2.0);
    // Ratio 2 keeps the height of 100 and widens the rect to 200 around center x 50, which gives
    // -50 to 150.
    assertEquals(new RectF(-50, 0, 150, 100), rect);

    matrix.setRotate(90, 50, 50);
    rect.set(0, 0, 100, 100);
    matrix.fitCropRatio(rect, 2.0);
    // After a 90 degree turn about the center, the same ratio gives 100 by 50, still centered at
    // 50, 50.
    assertEquals(100f, rect.width(), 1e-3f);
    assertEquals(50f, rect.height(), 1e-3f);
    assertEquals(50f, rect.centerX(), 1e-3f);
    assertEquals(50f, rect.centerY(), 1e-3f);
    matrix.recycle();
  }

  @Test
  public void poolHandsBackResetInstancesAndTakesATwiceRecycledOneOnce() {
    TransformMatrix first = TransformMatrix.obtain();
    first.setTranslate(5, 5);
    first.recycle();
    first.recycle();
    TransformMatrix again = TransformMatrix.obtain();
    // The matrix is recycled twice but pooled only once: the first obtain returns it reset to
    // identity, and the second returns a different instance.
    assertSame(first, again);
    assertTrue(again.isIdentity());
    assertNotSame(again, TransformMatrix.obtain());
  }

  @Test
  public void evaluatorBlendsTheMatrixEntries() {
    TransformMatrix start = TransformMatrix.obtain();
    TransformMatrix end = TransformMatrix.obtain();
    end.setTranslate(10, 20);
    float[] point = {0, 0};
    TransformMatrix.EVALUATOR.evaluate(0.5f, start, end).mapPoints(point);
    // Halfway from identity to a translation of 10, 20, the origin maps to 5, 10.
    assertEquals(5f, point[0], 1e-4f);
    assertEquals(10f, point[1], 1e-4f);
  }
}
