/*
 * Extends Android's Matrix with pooling and with geometric readouts: rotation, mirroring and scale
 * come from mapping two fixed reference vectors or a unit radius through the matrix. Several fit
 * methods resize a RectF in place so a rotated area fits target bounds. Instances come from the
 * static POOL through the obtain family and go back through releaseToPool, recycle or
 * forceRecycle, with the recycled and permanent flags guarding misuse. Each instance reuses its
 * scratch arrays and a lazily made tempMatrix across calls, so any result returned in those arrays
 * is overwritten by the next call on the same instance.
 */
package app.geometry;

import android.graphics.Matrix;
import android.util.Log;

import app.layout.DebugLog;

import androidx.annotation.Size;
import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import java.math.BigDecimal;

import ly.img.android.pesdk.backend.model.chunk.MultiRect;

/**
 * A pooled Matrix. Take instances with the obtain methods and hand them back with releaseToPool,
 * or with forceRecycle for permanent ones.
 */
public class TransformMatrix extends android.graphics.Matrix implements TransformOwner, Recyclable {

    /**
     * Two axis vectors stored as four points: (0,0) to (1000,0) for the x axis and (0,0) to
     * (0,1000) for the y axis. Callers copy them into pointsBuffer before mapping, so this array
     * itself stays unchanged.
     */
    public static final float[] IDENTITY_POINTS = {
            0, 0,
            1000, 0,
            0, 0,
            0, 1000
    };
    public static final int POOL_SIZE = 1000;
    /**
     * Sized by POOL_SIZE, with TransformMatrix::new as the factory for new instances.
     */
    public static final ObjectPool<TransformMatrix> POOL = new ObjectPool<>(POOL_SIZE, TransformMatrix::new);
    // Created after the pool, since the evaluator takes its matrix from it.
    public static final TransformEvaluator EVALUATOR = new TransformEvaluator();
    /**
     * Set on release and cleared by reset. A second releaseToPool while it is set is only logged,
     * so the pool never gets the same instance twice.
     */
    public volatile boolean recycled = false;
    /**
     * Only affects logging: releaseToPool logs an error for a permanent instance but still goes on
     * to release it.
     */
    public boolean permanent = false;
    /**
     * Scratch copy of the nine entries. getMatrixValues returns this very array, so a caller
     * holding it sees it overwritten by later calls on the same instance.
     */
    public float[] values = new float[9];
    public final float[] pointsBuffer = new float[8];
    public float[] originPoint = new float[]{0, 0};
    /**
     * Created on first use by the fit and poly methods, and reset before each reuse.
     */
    public Matrix tempMatrix = null;
    public TransformOwner owner = null;

    public synchronized float getRotationCcw() {
        return computeRotation(false);
    }

    public synchronized float getRotationCw() {
        return computeRotation(true);
    }

    // Angle of the mapped x axis; treated as mirrored when it differs from the mapped y axis by more than 45 degrees.
    public final synchronized float computeRotation(boolean cw) {
        System.arraycopy(IDENTITY_POINTS, 0, pointsBuffer, 0, 8);
        mapPoints(pointsBuffer);
        float x1 = pointsBuffer[2] - pointsBuffer[0];
        float y1 = pointsBuffer[3] - pointsBuffer[1];
        float x2 = pointsBuffer[6] - pointsBuffer[4];
        float y2 = pointsBuffer[7] - pointsBuffer[5];
        float a1 = (float) Math.toDegrees(Math.atan2(y1, x1));
        // Subtracting 90 lines the y axis up with the x axis, so a pure rotation gives a2 equal to
        // a1. At 30 degrees the x axis maps to angle 30 and the y axis to 120, so a2 becomes 30.
        float a2 = (float) Math.toDegrees(Math.atan2(y2, x2)) - 90f;
        // Moves both angles from the -180..180 range of atan2 into 0..360 so they can be compared.
        if (a1 < 0) {
            a1 += 360f;
        }
        if (a2 < 0) {
            a2 += 360f;
        }
        // A mirror along x maps the x axis to (-1000,0), giving a1 = 180, while the y axis is
        // unchanged, giving a2 = 0; the gap of 180 flags a mirror.
        boolean isMirrored = Math.abs(a2 - a1) > 45;
        // The cw flag matters only for mirrored matrices. With a1 = 180 this yields (540 - 180) %
        // 360 = 0 clockwise and (360 - 180) % 360 = 180 counterclockwise; unmirrored matrices
        // return a1 either way.
        float angle = cw
                ? isMirrored ? (540f - a1) % 360f : a1
                : isMirrored ? (360f - a1) % 360f : a1;
        return angle;
    }

    /**
     * Android's mapRadius gives the mean radius of a mapped circle, so a uniform scale of 2
     * returns 2 at any rotation.
     */
    public float getScale() {
        return mapRadius(1);

    }

    /**
     * Mapping (0,0) yields the translation part. A new array is returned on each call, unlike the
     * shared buffers.
     */
    public float[] mapOrigin() {
        float[] points = new float[]{0, 0};
        mapPoints(points);
        return points;
    }

    public float[] getMatrixValues() {
        super.getValues(values);
        return values;
    }

    /**
     * Runs the same axis comparison that computeRotation uses for its mirror test, so it returns
     * true for a single-axis mirror such as scale (-1, 1).
     */
    public boolean hasSkew() {
        System.arraycopy(IDENTITY_POINTS, 0, pointsBuffer, 0, 8);
        mapPoints(pointsBuffer);
        float x1 = pointsBuffer[2] - pointsBuffer[0];
        float y1 = pointsBuffer[3] - pointsBuffer[1];
        float x2 = pointsBuffer[6] - pointsBuffer[4];
        float y2 = pointsBuffer[7] - pointsBuffer[5];
        float a1ccw = (float) Math.toDegrees(Math.atan2(y1, x1));
        float a2ccw = (float) Math.toDegrees(Math.atan2(y2, x2)) - 90f;
        a1ccw += a1ccw < 0 ? 360f : 0;
        a2ccw += a2ccw < 0 ? 360f : 0;
        boolean isSkew = Math.abs(a2ccw - a1ccw) > 45f;
        return isSkew;
    }

    /**
     * Only the sign of the x scale entry is read. That entry also turns negative under rotation,
     * for example -1 at 180 degrees, so a rotated matrix can report a mirror here.
     */
    public boolean isMirroredX() {
        getValues(values);
        return values[Matrix.MSCALE_X] < 0;
    }

    public boolean isMirroredY() {
        getValues(values);
        return values[Matrix.MSCALE_Y] < 0;
    }

    /**
     * Replaces source with a rectangle of source's own size times this matrix's scale and a fit
     * factor, centred on ratioRect's centre mapped through this matrix. The fit factor compares
     * ratioRect with the bounds of source rotated by this matrix's angle, taking the smaller ratio
     * with cropFit and the larger otherwise. Example: source 100x50 at 90 degrees and scale 1,
     * with ratioRect 200x100, gives bounds 50x100 and ratios 4 and 1, so cropFit yields 100x50.
     */
    public synchronized void fitRotatedInRect(android.graphics.RectF source, android.graphics.Rect ratioRect, boolean cropFit) {
        float parentScale = getScale();
        float rotationCcw = getRotationCcw();

        // The half sizes must be read here, before tempMatrix.mapRect overwrites source with the
        // rotated bounds.
        float halfWidth = source.width() / 2f;
        float halfHeight = source.height() / 2f;

        if (tempMatrix == null) {
            tempMatrix = new android.graphics.Matrix();
        } else {
            tempMatrix.reset();
        }

        tempMatrix.setRotate(rotationCcw);
        tempMatrix.mapRect(source);

        float ratioScale;
        if (cropFit) {
            // An empty source gives a zero divisor here, and float division then yields infinity
            // or NaN rather than an exception.
            float scaleY = ratioRect.height() / source.height();
            float scaleX = ratioRect.width() / source.width();
            ratioScale = Math.min(scaleX, scaleY);
        } else {
            float scaleY = ratioRect.height() / source.height();
            float scaleX = ratioRect.width() / source.width();
            ratioScale = Math.max(scaleX, scaleY);
        }

        float absouluteScale = parentScale * ratioScale;

        halfHeight *= absouluteScale;
        halfWidth *= absouluteScale;

        originPoint[0] = ratioRect.exactCenterX();
        originPoint[1] = ratioRect.exactCenterY();
        mapPoints(originPoint);

        float x = originPoint[0];
        float y = originPoint[1];
        source.left = x - halfWidth;
        source.top = y - halfHeight;
        source.right = x + halfWidth;
        source.bottom = y + halfHeight;
    }

    /**
     * Same fit as fitRotatedInRect, but the target is source itself and the new centre is source's
     * centre mapped through this matrix. Example: a 100x100 square at 45 degrees has rotated
     * bounds of about 141.4 per side, so both ratios are about 0.707 and at scale 1 the result is
     * a square of about 70.7.
     */
    public void fitRotatedRect(android.graphics.RectF source, boolean cropFit) {
        float parentScale = getScale();
        float rotationCcw = getRotationCcw();

        // Both pooled rects are recycled at the end, after their sizes and centre have been read.
        MultiRect boundsPoly = MultiRect.obtainRect(source);
        android.graphics.Matrix rotMatrix = new android.graphics.Matrix();
        rotMatrix.setRotate(rotationCcw);
        rotMatrix.mapRect(boundsPoly);
        MultiRect boundsHvv = MultiRect.obtainRect(source);

        mapRect(boundsHvv);

        float ratioScale;
        if (cropFit) {
            ratioScale = Math.min(source.width() / boundsPoly.width(), source.height() / boundsPoly.height());
        } else {
            ratioScale = Math.max(source.width() / boundsPoly.width(), source.height() / boundsPoly.height());
        }

        float aABsouluteScale = parentScale * ratioScale;

        float halfWidth = source.width() / 2f * aABsouluteScale;
        float halfHeigth = source.height() / 2f * aABsouluteScale;

        float x = boundsHvv.centerX();
        float y = boundsHvv.centerY();
        source.left = x - halfWidth;
        source.top = y - halfHeigth;
        source.right = x + halfWidth;
        source.bottom = y + halfHeigth;

        boundsPoly.recycle();
        boundsHvv.recycle();
    }

    /**
     * The centre is mapped as a point, while width and height are only scaled by mapRadius, so the
     * result stays axis-aligned. inverted swaps the sides: a 100x40 rect at scale 2 with inverted
     * set becomes 80 wide and 200 tall.
     */
    public void mapRadiusRect(android.graphics.RectF rect, boolean inverted) {
        float[] point = new float[]{rect.centerX(), rect.centerY()};
        float innerHalfWidth = mapRadius(inverted ? rect.height() : rect.width()) / 2f;
        float innerHalfHeight = mapRadius(inverted ? rect.width() : rect.height()) / 2f;
        mapPoints(point);
        rect.set(point[0] - innerHalfWidth, point[1] - innerHalfHeight, point[0] + innerHalfWidth, point[1] + innerHalfHeight);
    }

    /**
     * Adds this matrix's counterclockwise rotation to angle, or reflects the angle first when the
     * hasSkew mirror test passes. The result is not wrapped: 10 at rotation 30 gives 40, 350 at 30
     * gives 380, and 10 under an x mirror (rotation 180) gives 170.
     */
    public synchronized float mirrorAngle(float angle) {
        if (hasSkew()) {
            angle = 360f - angle - getRotationCcw();
        } else {
            angle = angle + getRotationCcw();
        }
        return angle;
    }

    /**
     * The caller must hand the result to releaseToPool. Getting this very instance back means it
     * was released while still in use.
     */
    public TransformMatrix getInverse() {
        TransformMatrix contained = obtain();
        if (contained == this) {
            throw new RuntimeException("Transformation recycle error here: " + DebugLog.callerInfo() + "\n" + DebugLog.stackTrace(1));
        }
        invert(contained);
        return contained;
    }

    @Override
    @Nullable
    public TransformOwner getOwner() {
        return owner;
    }

    @Override
    public void recycle() {
        // Goes through releaseToPool, so the same permanent and double-release checks apply.
        releaseToPool();
    }

    public void releaseToPool() {
        // There is no return after this log, so a permanent instance is still released.
        if (permanent) {
            Log.e("IllegalState", "recycle of a permanent Transformation is not allowed with recycle() use forcedRecycle() instead, " + DebugLog.callerInfo());
        }
        if (!recycled) {
            recycled = true;
            POOL.release(this);
        } else {
            Log.e("IllegalState", "recycle twice " + DebugLog.callerInfo());
        }
    }

    @Override
    public void reset() {
        recycled = false;
        super.reset();
    }

    /**
     * Clearing permanent first keeps releaseToPool from logging.
     */
    public void forceRecycle() {
        permanent = false;
        releaseToPool();
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // Passes this instance to POOL.discard when the object is finalized.
        POOL.discard(this);
    }

    /**
     * Keyed counterpart of getInverse, without getInverse's check that the pool handed back this
     * same instance.
     */
    public TransformMatrix invertedWithKey(PoolKey key) {
        TransformMatrix contained = obtainKeyed(key);
        this.invert(contained);
        return contained;
    }

    /**
     * Converts through double, so any digits of bdRatio beyond double precision are dropped.
     */
    public void fitCropRatioDecimal(android.graphics.RectF source, BigDecimal bdRatio) {
        fitCropRatio(source, bdRatio.doubleValue());
    }

    /**
     * Reshapes source to the given width/height ratio. It then shrinks the shape by the inverse of
     * this matrix's scale and by how the shape fits its own bounds after rotating by the opposite
     * angle. Finally it centres the shape on source's centre mapped through the inverse matrix.
     */
    public void fitCropRatio(android.graphics.RectF source, double ratio) {
        float parentScale = 1f / getScale();
        float rotationCcw = getRotationCcw();

        if (tempMatrix == null) {
            tempMatrix = new android.graphics.Matrix();
        } else {
            tempMatrix.reset();
        }
        tempMatrix.setRotate(-rotationCcw);

        float verticalAxisValue = (float) source.height();
        float horizontalAxisValue = (float) source.width();

        // For a ratio of 1 or more the height is kept and the width becomes height times ratio;
        // below 1 the width is kept and the height becomes width divided by ratio. Example:
        // 200x100 with 1.5 gives 150x100, and with 0.5 gives 200x400.
        float horizontalHalf = (float) ((ratio >= 1d ? verticalAxisValue * ratio : horizontalAxisValue) / 2d);
        float verticalHalf = (float) ((ratio < 1d ? horizontalAxisValue / ratio : verticalAxisValue) / 2d);

        float centerX = source.centerX();
        float centerY = source.centerY();
        source.top = centerY - verticalHalf;
        source.left = centerX - horizontalHalf;
        source.right = centerX + horizontalHalf;
        source.bottom = centerY + verticalHalf;

        MultiRect boundsHvv = MultiRect.obtainRect(source);
        tempMatrix.mapRect(boundsHvv);
        // At rotation 0 and scale 2, a 100x100 reshaped source gives cropFit 1 and absoluteScale
        // 0.5, so the result is 50x50.
        float cropFit = Math.min(source.width() / boundsHvv.width(), source.height() / boundsHvv.height());
        float absoluteScale = parentScale * cropFit;

        float horizontalHalfFitted = source.width() / 2f * absoluteScale;
        float verticalHalfFitted = source.height() / 2f * absoluteScale;

        boundsHvv.set(source);

        TransformMatrix matrix = this.getInverse();
        matrix.mapRect(boundsHvv);
        // Released right after mapping, as getInverse requires.
        matrix.releaseToPool();

        float x = boundsHvv.centerX();
        float y = boundsHvv.centerY();

        source.left = x - horizontalHalfFitted;
        source.top = y - verticalHalfFitted;
        source.right = x + horizontalHalfFitted;
        source.bottom = y + verticalHalfFitted;

        boundsHvv.recycle();
    }

    public void interpolate(TransformMatrix start, TransformMatrix end, float ratio) {
        // Both arrays are the instances' own values buffers, and the blend is written into end's
        // buffer before being set on this matrix.
        float[] startValues = start.getMatrixValues();
        float[] endValues = end.getMatrixValues();
        // Entries blend one by one, so rotations do not stay rigid. Midway from identity to a
        // 90-degree rotation gives entries of 0.5 and ±0.5, which is a 45-degree rotation shrunk
        // by about 0.71.
        for (int i = 0, endLength = endValues.length; i < endLength; i++) {
            float endValue = endValues[i];
            endValues[i] = startValues[i] * (1 - ratio) + endValue * ratio;
        }
        setValues(endValues);
    }

    @Override
    public void onReleased() {

    }

    @Override
    public void setOwner(@Nullable TransformOwner newOwner) {
        owner = newOwner;
    }

    /**
     * The point count is dest.length / 2, so dest decides how many of src's points are used; 8
     * floats give four point pairs.
     */
    public void setPolyPoints(@Size(min = 2, max = 8) float[] src,
                              @Size(min = 2, max = 8) float[] dest) {
        super.setPolyToPoly(src, 0, dest, 0, dest.length / 2);
    }

    /**
     * Replaces this matrix with one that moves the first src point onto the first dest point, then
     * scales and rotates about dest; mirrored negates the x scale and rotates by 360 - rot.
     * Example: src (0,0), dest (50,20), scale 2, rot 30: the point (10,0) moves to (60,20), scales
     * to (70,20) and rotates to about (67.3, 30).
     */
    public void setScaleRotatePoly(float scale,
                                   float rot,
                                   boolean mirrored,
                                   float[] src,
                                   float[] dest) {
        if (tempMatrix == null) {
            tempMatrix = new Matrix();
        }
        tempMatrix.reset();
        tempMatrix.setPolyToPoly(src, 0, dest, 0, 1);
        tempMatrix.postScale(mirrored ? -scale : scale, scale, dest[0], dest[1]);
        tempMatrix.postRotate(mirrored ? 360 - rot : rot, dest[0], dest[1]);
        set(tempMatrix);
    }

    public void setUniformScale(float uniformScale) {
        // Matrix.setScale replaces the whole matrix, dropping any translation or rotation.
        super.setScale(uniformScale, uniformScale);
    }

    @NonNull
    public static TransformMatrix obtain() {
        return POOL.obtain();
    }

    @NonNull
    public static TransformMatrix obtainCopy(android.graphics.Matrix source) {
        TransformMatrix contained = obtain();
        contained.set(source);
        return contained;
    }

    @NonNull
    public static TransformMatrix obtainKeyedCopy(PoolKey key, android.graphics.Matrix src) {
        TransformMatrix copy = obtainKeyed(key);
        copy.set(src);
        return copy;
    }

    @NonNull
    public static TransformMatrix obtainKeyed(PoolKey key) {
        return POOL.obtain(key);
    }

    @NonNull
    public static TransformMatrix obtain(android.graphics.Matrix source) {
        return obtainCopy(source);
    }

    @NonNull
    public static TransformMatrix permanent() {
        return obtainPermanent();
    }

    @NonNull
    public static TransformMatrix obtainPermanent() {
        TransformMatrix temp = obtain();
        temp.permanent = true;
        return temp;
    }

    /**
     * TypeEvaluator for Android animators. Each call blends from and to into one permanent
     * accumulator and returns it, so every evaluate call, including calls through the shared
     * EVALUATOR, returns the same object; copy it to keep a frame.
     */
    public static class TransformEvaluator implements android.animation.TypeEvaluator<TransformMatrix> {

        public TransformMatrix accumulator = TransformMatrix.obtainPermanent();
        @Override
        public TransformMatrix evaluate(float fraction, TransformMatrix from, TransformMatrix to) {
            accumulator.interpolate(from, to, fraction);
            return accumulator;
        }
    }

}
