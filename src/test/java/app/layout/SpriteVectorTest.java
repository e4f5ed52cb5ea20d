/*
 * Tests under Robolectric how SpriteVector maps a sprite between source and destination through a
 * TransformMatrix with a 1000 by 500 context, and how it sizes the sprite by radius and by
 * relative values.
 */
package app.layout;

import static org.junit.Assert.assertEquals;

import app.geometry.TransformMatrix;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpriteVectorTest {

  private static SpriteVector vectorThrough(TransformMatrix matrix) {
    SpriteVector vector = new SpriteVector();
    vector.updateTransformation(matrix, 1000, 500);
    return vector;
  }

  @Test
  public void sourceIsMappedToDestinationAndBack() {
    TransformMatrix matrix = TransformMatrix.obtain();
    matrix.setScale(2, 2);
    matrix.postTranslate(10, 0);
    SpriteVector vector = vectorThrough(matrix);

    vector.setSource(5, 5, 10, 20, 30);
    // Scale 2, then a shift of 10 in x: the point 5, 5 maps to 20, 10, the size of 10 by 20
    // doubles, and the rotation of 30 is unchanged.
    assertEquals(20f, vector.getDestinationX(), 1e-4f);
    assertEquals(10f, vector.getDestinationY(), 1e-4f);
    assertEquals(20f, vector.getDestinationWidthRaw(), 1e-4f);
    assertEquals(40f, vector.getDestinationHeightRaw(), 1e-4f);
    assertEquals(30f, vector.getDestinationRotationRaw(), 1e-4f);

    vector.setDestinationPosition(30, 30);
    // Mapping back gives (30 - 10) / 2 = 10 and 30 / 2 = 15.
    assertEquals(10f, vector.getSourceX(), 1e-4f);
    assertEquals(15f, vector.getSourceY(), 1e-4f);
    matrix.recycle();
  }

  @Test
  public void mirroredTransformationMirrorsTheRotation() {
    TransformMatrix matrix = TransformMatrix.obtain();
    matrix.setScale(-1, 1);
    SpriteVector vector = vectorThrough(matrix);
    vector.setSource(0, 0, 10, 10, 10);
    // A flip in x turns 10 degrees into 180 - 10.
    assertEquals(170f, vector.getDestinationRotationRaw(), 1e-3f);
    matrix.recycle();
  }

  @Test
  public void radiusIsTheLongerSideAndKeepsTheRatioWhenSet() {
    SpriteVector vector = vectorThrough(null);
    vector.setSource(0, 0, 200, 100, 0);
    // The radius is the longer side; setting it to 50 scales 200 by 100 down to 50 by 25.
    assertEquals(200f, vector.getSourceRadiusRaw(), 0f);
    vector.setSourceRadiusRaw(50);
    assertEquals(50f, vector.getSourceWidthRaw(), 1e-4f);
    assertEquals(25f, vector.getSourceHeightRaw(), 1e-4f);

    // Relative sizes refer to the shorter side of the 1000 x 500 context.
    vector.setRelativeSource(0.5, 0.5, 0.2, 0f);
    // 0.2 of the shorter side, 500, gives 100, while positions scale per axis: 0.5 of 1000 and 0.5
    // of 500.
    assertEquals(100f, vector.getSourceRadiusRaw(), 1e-4f);
    assertEquals(500f, vector.getSourceX(), 1e-4f);
    assertEquals(250f, vector.getSourceY(), 1e-4f);
  }
}
