package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import app.layout.DebugLog;
import app.layout.Easing;

import app.geometry.ObjectPool;
import app.geometry.PoolKey;
import geometry.RectOwner;
import app.geometry.RectUtils;
import app.geometry.Recyclable;
import app.geometry.TransformMatrix;

import types.Edge;

import androidx.annotation.VisibleForTesting;
import androidx.annotation.NonNull;
import androidx.annotation.Size;

import androidx.annotation.Nullable;

import java.math.BigDecimal;

/**
 * A pooled RectF with optional aspect ratio, minimum size and bounds constraints.
 */
public class MultiRect extends RectF implements RectOwner, Recyclable {

    /**
     * Pool of reusable MultiRect instances
     */
    public static final ObjectPool<MultiRect> POOL = new ObjectPool<>(2000, MultiRect::new);


    /**
     * Instance creator allow to read object arrays from parcel
     */
    public static final Parcelable.Creator<MultiRect> CREATOR = new Parcelable.Creator<MultiRect>() {
        @Override
        public MultiRect createFromParcel(Parcel source) {
            // Parcel-created instances are built with new, not taken from POOL.
            MultiRect rect = new MultiRect();
            rect.readFromParcel(source);
            return rect;
        }

        @Override
        public MultiRect[] newArray(int size) {
            return new MultiRect[size];
        }
    };

    @Deprecated
    @VisibleForTesting(otherwise = 2)
    public float legacy1;
    @Deprecated
    @VisibleForTesting(otherwise = 2)
    public float legacy2;
    @Deprecated
    @VisibleForTesting(otherwise = 2)
    public float legacy3;
    @Deprecated
    @VisibleForTesting(otherwise = 2)
    public float legacy4;


    public boolean permanent = false;
    public RectF bounds = new RectF();
    /**
     * Float.MIN_VALUE is the smallest positive float, not the most negative one. The minimum is
     * only enforced while minSizeSet is true.
     */
    public float minSize = Float.MIN_VALUE;
    public boolean minSizeSet = false;
    public boolean hasBounds = false;
    /**
     * Null means no fixed ratio; a value is width divided by height.
     */
    public Double aspectRatio = null;
    /**
     * Guards against releasing the same instance twice; see recycle().
     */
    public volatile boolean recycled = false;
    public RectOwner owner = null;

    public MultiRect() {
    }

    public MultiRect(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
        // With the default field values no constraint is set, so this leaves the coordinates
        // unchanged.
        applyConstraints(null);
    }

    public MultiRect(@NonNull MultiRect rect) {
        super(rect);
        this.minSize = rect.minSize;
        this.minSizeSet = rect.minSizeSet;
        this.hasBounds = rect.hasBounds;
        // bounds is copied by value, so the two rects never share one bounds object.
        this.bounds.set(rect.bounds);
        this.aspectRatio = rect.aspectRatio;
        applyConstraints(null);
    }

    public MultiRect(@NonNull RectF rect) {
        super(rect);
        applyConstraints(null);
    }

    public MultiRect(@NonNull Rect rect) {
        super(rect);
        applyConstraints(null);
    }

    /**
     * Obtain an MultiRect instance from pool with the given positions
     *
     * @param left   the left position
     * @param top    the top position
     * @param right  the right position
     * @param bottom the bottom position
     * @return instance with the given values
     * @see #roundToRect()
     * @see MultiRect
     */
    @NonNull
    public static MultiRect obtainRect(float left, float top, float right, float bottom) {
        MultiRect mi = MultiRect.obtain();
        mi.set(left, top, right, bottom);
        return mi;
    }

    /**
     * Obtain an MultiRect instance from pool with data of a Rect instance
     *
     * @param rect rect to copy
     * @return instance with the values of your rect instance
     * @see #roundToRect()
     * @see MultiRect
     */
    @NonNull
    public static MultiRect obtainRect(Rect rect) {
        MultiRect mi = MultiRect.obtain();
        mi.set(rect);
        return mi;
    }

    /**
     * Obtain an MultiRect instance from pool with data of a RectF instance
     *
     * @param rect rect to copy
     * @return instance with the values of your rect instance
     * @see #roundToRect()
     * @see MultiRect
     */
    @NonNull
    public static MultiRect obtainRect(RectF rect) {
        MultiRect mi = MultiRect.obtain();
        mi.set(rect);
        return mi;
    }

    /**
     * Obtain an MultiRect instance from pool with data of another MultiRect instance
     *
     * @param rect rect to copy
     * @return instance with the values of your rect instance
     * @see #roundToRect()
     * @see MultiRect
     */
    @NonNull
    public static MultiRect obtainRect(MultiRect rect) {
        MultiRect mi = MultiRect.obtain();
        mi.copyFrom(rect);
        return mi;
    }

    /**
     * Obtain an MultiRect instance from pool by key with the given positions
     *
     * @param key    your pool key
     * @param left   the left position
     * @param top    the top position
     * @param right  the right position
     * @param bottom the bottom position
     * @return instance with the given values
     * @see #roundToRect(PoolKey)
     * @see MultiRect
     */
    @NonNull
    public static MultiRect obtainKeyedRect(PoolKey key, float left, float top, float right, float bottom) {
        MultiRect mi = obtainKeyed(key);
        mi.set(left, top, right, bottom);
        return mi;
    }

    /**
     * Obtain an MultiRect instance from pool by key with data of a Rect instance
     *
     * @param key  your pool key
     * @param rect rect to copy
     * @return instance with the values of your rect instance
     * @see #roundToRect(PoolKey)
     * @see MultiRect
     */
    @NonNull
    public static MultiRect obtainKeyedRect(PoolKey key, Rect rect) {
        MultiRect mi = obtainKeyed(key);
        mi.set(rect);
        return mi;
    }

    /**
     * Obtain an MultiRect instance from pool by key with data of a RectF instance
     *
     * @param key  your pool key
     * @param rect rect to copy
     * @return instance with the values of your rect instance
     * @see #roundToRect(PoolKey)
     * @see MultiRect
     */
    @NonNull
    public static MultiRect obtainKeyedRect(PoolKey key, RectF rect) {
        MultiRect mi = obtainKeyed(key);
        mi.set(rect);
        return mi;
    }

    /**
     * Obtain an MultiRect instance from pool by key with data of another MultiRect instance
     *
     * @param key  your pool key
     * @param rect rect to copy
     * @return instance with the values of your rect instance
     * @see #roundToRect(PoolKey)
     * @see MultiRect
     */
    @NonNull
    public static MultiRect obtainKeyedRect(PoolKey key, MultiRect rect) {
        MultiRect mi = obtainKeyed(key);
        mi.copyFrom(rect);
        return mi;
    }

    /**
     * Calculate the size of src fitted into the given rect, keeping the aspect ratio,
     * and write it into dst centered on the given rect.
     *
     * @param dst       the output rect
     * @param sourceW   the src width
     * @param sourceH   the src height
     * @param centeredI the rect to fit into and center on
     * @return dst
     * @see #obtainFittedCentered(double, double, MultiRect)
     */
    @NonNull
    public static MultiRect fitCentered(MultiRect dst, double sourceW, double sourceH, MultiRect centeredI) {
        // The center is read before fitInto() because dst may be the same instance as centeredI,
        // and fitInto() overwrites it.
        float cX = centeredI.centerX();
        float cY = centeredI.centerY();

        final MultiRect dstRect = fitInto(dst, sourceW, sourceH, centeredI.width(), centeredI.height());
        dstRect.setCenter(cX, cY);
        return dstRect;
    }

    /**
     * Obtain a permanent MultiRect instance from pool.
     * A permanent instance is not recycled by {@link #recycle()}, only by {@link #forceRecycle()}.
     *
     * @return permanent instance
     * @see MultiRect
     */
    @NonNull
    public static MultiRect obtainPermanent() {
        MultiRect mi = MultiRect.obtain();
        mi.permanent = true;
        return mi;
    }

    /**
     * Obtain a permanent MultiRect instance from pool with the given positions.
     * A permanent instance is not recycled by {@link #recycle()}, only by {@link #forceRecycle()}.
     *
     * @param left   the left position
     * @param top    the top position
     * @param right  the right position
     * @param bottom the bottom position
     * @return permanent instance
     * @see MultiRect
     */
    @NonNull
    public static MultiRect obtainPermanent(float left, float top, float right, float bottom) {
        MultiRect mi = obtainRect(left, top, right, bottom);
        mi.permanent = true;
        return mi;
    }

    /**
     * Obtain an permanent MultiRect instance from pool with data of a Rect instance.
     * A permanent instance is not recycled by {@link #recycle()}, only by {@link #forceRecycle()}.
     *
     * @param rect rect to copy
     * @return permanent instance
     * @see MultiRect
     */
    @NonNull
    public static MultiRect obtainPermanent(Rect rect) {
        MultiRect mi = obtainRect(rect);
        mi.permanent = true;
        return mi;
    }

    /**
     * Obtain an permanent MultiRect instance from pool with data of a RectF instance.
     * A permanent instance is not recycled by {@link #recycle()}, only by {@link #forceRecycle()}.
     *
     * @param rect rect to copy
     * @return permanent instance
     * @see MultiRect
     */
    @NonNull
    public static MultiRect obtainPermanent(RectF rect) {
        MultiRect mi = obtainRect(rect);
        mi.permanent = true;
        return mi;
    }

    /**
     * Obtain an permanent MultiRect instance from pool with data of another MultiRect instance.
     * A permanent instance is not recycled by {@link #recycle()}, only by {@link #forceRecycle()}.
     *
     * @param rect rect to copy
     * @return permanent instance
     * @see MultiRect
     */
    @NonNull
    public static MultiRect obtainPermanent(MultiRect rect) {
        MultiRect mi = obtainRect(rect);
        mi.permanent = true;
        return mi;
    }

    /**
     * Fill out the float array with corner values from origin rect <br>
     * in range: [left top left bottom right top right bottom]
     *
     * @param rect the source rect
     * @param out  a float array with at least size 8
     */
    public static void fillCorners(Rect rect, float[] out) {
        // Column order: both left corners come first, then both right corners, unlike the
        // clockwise getCorners().
        out[0] = rect.left;
        out[1] = rect.top;
        out[2] = rect.left;
        out[3] = rect.bottom;
        out[4] = rect.right;
        out[5] = rect.top;
        out[6] = rect.right;
        out[7] = rect.bottom;
    }

    /**
     * Fill out the float array with the corner values from origin rect <br>
     * in range: [left top left bottom right top right bottom]
     *
     * @param rect the source rect
     * @param out  a float array with at least size 8
     */
    public static void fillCorners(RectF rect, float[] out) {
        out[0] = rect.left;
        out[1] = rect.top;
        out[2] = rect.left;
        out[3] = rect.bottom;
        out[4] = rect.right;
        out[5] = rect.top;
        out[6] = rect.right;
        out[7] = rect.bottom;
    }

    /**
     * Helper method that obtains a MultiRect from pool with your data, <br>
     * rounds it out into a Rect from the pool and recycles the MultiRect.
     *
     * @param left   the left position
     * @param top    the top position
     * @param right  the right position
     * @param bottom the bottom position
     * @return a Rect from the internal pool
     */
    public static Rect roundOutToRect(float left, float top, float right, float bottom) {
        // The temporary MultiRect goes back to the pool here; the returned Rect comes from the
        // RectUtils pool and belongs to the caller.
        MultiRect r = obtainRect(left, top, right, bottom);
        Rect rr = RectUtils.obtain();
        r.roundOut(rr);
        r.recycle();
        return rr;
    }

    /**
     * Helper method that obtains a MultiRect from pool with your data, <br>
     * rounds it into a Rect from the pool and recycles the MultiRect.
     *
     * @param left   the left position
     * @param top    the top position
     * @param right  the right position
     * @param bottom the bottom position
     * @return a Rect from the internal pool
     */
    public static Rect roundToRect(float left, float top, float right, float bottom) {
        MultiRect r = obtainRect(left, top, right, bottom);
        Rect rr = RectUtils.obtain();
        r.round(rr);
        r.recycle();
        return rr;
    }

    /**
     * Get a rect instance from pool with the rounded out data of this rect.
     *
     * @return a Rect from the internal pool
     */
    public Rect roundOutToRect() {
        final Rect rect = RectUtils.obtain();
        roundOut(rect);
        return rect;
    }

    /**
     * Get a rect instance from pool with the rounded data of this rect.
     *
     * @return a Rect from the internal pool
     */
    public Rect roundToRect() {
        final Rect rect = RectUtils.obtain();
        // RectF.round() rounds each side to the nearest int, while roundOut() rounds outwards.
        super.round(rect);
        return rect;
    }

    /**
     * Get a rect instance from pool with the rounded data of this rect.
     *
     * @return a Rect from the internal pool
     */
    public Rect toRoundedRect() {
        final Rect rect = RectUtils.obtain();
        super.round(rect);
        return rect;
    }

    /**
     * Get a rect instance from pool, handed to the given key, with the rounded data of this rect.
     *
     * @param key your pool key
     * @return a Rect from the internal pool
     */
    public Rect roundToRect(PoolKey key) {
        final Rect rect = RectUtils.obtain();
        key.fill(rect);
        super.round(rect);
        return rect;
    }

    /**
     * Obtain a new MultiRect from pool with all positions of this rect rounded up
     *
     * @return the new instance
     */
    @NonNull
    public MultiRect obtainCeiled() {
        return obtainRect(
                (float) Math.ceil(left),
                (float) Math.ceil(top),
                (float) Math.ceil(right),
                (float) Math.ceil(bottom)
        );
    }

    /**
     * Obtain a new MultiRect from pool with all positions of this rect rounded
     *
     * @return the new instance
     */
    @NonNull
    public MultiRect obtainRounded() {
        // Each side is rounded on its own, so width and height can change by up to one.
        return obtainInt(
                Math.round(left),
                Math.round(top),
                Math.round(right),
                Math.round(bottom)
        );
    }

    /**
     * This rounds the float positions to int
     */
    public void roundAll() {
        // This goes through set(), so the constraints run again and can bring back fractional
        // values; roundFields() skips them.
        setRect(
                Math.round(left),
                Math.round(top),
                Math.round(right),
                Math.round(bottom)
        );
    }

    /**
     * This rounds the float positions outwards to int
     */
    public void roundOutAll() {
        // Floor for left and top and ceil for right and bottom, so the result always contains the
        // original area.
        setRect(
                (int) Math.floor(left),
                (int) Math.floor(top),
                (int) Math.ceil(right),
                (int) Math.ceil(bottom)
        );
    }

    /**
     * Divides all positions by the given value
     *
     * @param dividend the divisor
     * @return this
     */
    public MultiRect divide(float dividend) {
        // A zero divisor yields infinite or NaN sides, and applyConstraints() then does nothing.
        this.top = this.top / dividend;
        this.left = this.left / dividend;
        this.right = this.right / dividend;
        this.bottom = this.bottom / dividend;
        this.applyConstraints(null);
        return this;
    }

    /**
     * This rounds the float positions without applying the constraints
     */
    public void roundFields() {
        // The fields are written directly, so no constraint can move them afterwards.
        this.left = Math.round(this.left);
        this.top = Math.round(this.top);
        this.right = Math.round(this.right);
        this.bottom = Math.round(this.bottom);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        POOL.discard(this);
    }

    /**
     * Recycles this instance even if it is permanent
     *
     * @see Recyclable#recycle()
     */
    public void forceRecycle() {
        // The flag must be cleared first; otherwise recycle() would refuse and only log.
        permanent = false;
        recycle();
    }

    /**
     * Obtain a MultiRect instance from pool.
     *
     * @return instance instance
     * @see MultiRect
     */
    @NonNull
    public static MultiRect obtain() {
        return POOL.obtain();
    }

    /**
     * Obtain an MultiRect instance from pool with data of integer values
     *
     * @param left   the left position
     * @param top    the top position
     * @param right  the right position
     * @param bottom the bottom position
     * @return instance with the given values
     */
    @NonNull
    public static MultiRect obtainInt(int left, int top, int right, int bottom) {
        return obtainRect(left, top, right, bottom);
    }

    /**
     * Obtain an MultiRect instance from pool with all positions set to zero
     *
     * @return instance instance
     * @see MultiRect
     */
    @NonNull
    public static MultiRect obtainEmpty() {
        return obtainRect(0.0f, 0.0f, 0.0f, 0.0f);
    }

    /**
     * Obtain a MultiRect instance from pool by key.
     *
     * @param key your pool key
     * @return instance instance
     * @see MultiRect
     */
    @NonNull
    public static MultiRect obtainKeyed(PoolKey key) {
        return POOL.obtain(key);

    }

    /**
     * Obtain an MultiRect instance from pool by key with data of integer values
     *
     * @param key    your key
     * @param left   the left position
     * @param top    the top position
     * @param right  the right position
     * @param bottom the bottom position
     * @return instance with the given values
     */
    @NonNull
    public static MultiRect obtainKeyedInt(PoolKey key, int left, int top, int right, int bottom) {
        return obtainKeyedRect(key, left, top, right, bottom);
    }

    /**
     * Rounds down to a multiple of 8 and adds 1 if there was a remainder.
     *
     * @param num int
     * @return int
     */
    public static int align8(int num) {
        return (num / 8 * 8) + (num % 8 == 0 ? 0 : 1);
    }

    /**
     * Obtain an MultiRect instance from pool with calculated size from src to fit dst.
     * The aspect ratio is kept.
     *
     * @param sourceW the src width
     * @param sourceH the src height
     * @param boundsW the dst width
     * @param boundsH the dst height
     * @return scaled rect
     * @see #fitInto(MultiRect, double, double, double, double)
     */
    @NonNull
    public static MultiRect obtainFitted(double sourceW, double sourceH, double boundsW, double boundsH) {
        MultiRect dst = MultiRect.obtain();
        return fitInto(dst, sourceW, sourceH, boundsW, boundsH);
    }

    /**
     * Obtain an MultiRect instance from pool with calculated size from src to fit the given rect.
     * The aspect ratio is kept. Position will be centered.
     *
     * @param sourceW   the src width
     * @param sourceH   the src height
     * @param centeredI the dst rect
     * @return scaled rect
     * @see #obtainFitted(double, double, double, double)
     */
    @NonNull
    public static MultiRect obtainFittedCentered(double sourceW, double sourceH, MultiRect centeredI) {
        MultiRect dst = MultiRect.obtain();
        return fitCentered(dst, sourceW, sourceH, centeredI);
    }

    /**
     * Calculate scaled size from src to fit inside dst.
     * The aspect ratio is kept, the result is centered in [0, 0, boundsW, boundsH].
     *
     * @param dst     the output rect
     * @param sourceW the src width
     * @param sourceH the src height
     * @param boundsW the dst width
     * @param boundsH the dst height
     * @return dst
     */
    @NonNull
    public static MultiRect fitInto(MultiRect dst, double sourceW, double sourceH, double boundsW, double boundsH) {
        return fitIntoRect(dst, sourceW, sourceH, boundsW, boundsH, true);
    }

    /**
     * Calculate scaled size from src to fit dst.
     * The aspect ratio is kept, the result is centered in [0, 0, dstW, dstH].
     *
     * @param dst       the output rect
     * @param srcW      the src width
     * @param srcH      the src height
     * @param dstW      the dst width
     * @param dstH      the dst height
     * @param fitInside true to fit inside dst, false to cover dst
     * @return dst
     */
    @NonNull
    public static MultiRect fitIntoRect(MultiRect dst, double srcW, double srcH, double dstW, double dstH, boolean fitInside) {
        // These are the scale factors that map each source side onto the destination side.
        // Example: a 400 x 200 source into 100 x 100 gives 0.25 and 0.5.
        double equalizingX = dstW / srcW;
        double equalizingY = dstH / srcH;
        double outW, outH;

        // Both factors are infinite only for a zero-sized source with positive destination sizes;
        // then the source size is used unchanged.
        if (equalizingX != Double.POSITIVE_INFINITY || equalizingY != Double.POSITIVE_INFINITY) {
            // Fitting inside uses the smaller factor and covering uses the larger one. In the
            // example, fitting gives 100 x 50 and covering gives 200 x 100.
            if (fitInside == equalizingX <= equalizingY) {
                outW = dstW;
                outH = dstW * srcH / srcW;
            } else {
                outW = dstH * srcW / srcH;
                outH = dstH;
            }
        } else {
            outW = srcW;
            outH = srcH;
        }

        double outX, outY;

        // The side that matches the destination exactly sits at 0 and the other is centered, so
        // covering gives a negative offset. The example yields (0, 25, 100, 75) when fitting and
        // (-50, 0, 150, 100) when covering.
        if (outW == dstW) {
            outY = (dstH - outH) / 2;
            outX = 0;
        } else if (outH == dstH) {
            outY = 0;
            outX = (dstW - outW) / 2;
        } else {
            outX = (dstW - outW) / 2;
            outY = (dstH - outH) / 2;
        }
        // set() applies the constraints already on dst, so the stored result can differ from the
        // computed one.
        dst.set((float) outX, (float) outY, (float) (outX + outW), (float) (outY + outH));
        return dst;
    }

    /**
     * Calculate scaled size from src to fit dst with integer sizes.
     *
     * @param dst       the output rect
     * @param sourceW   the src width
     * @param sourceH   the src height
     * @param boundsW   the dst width
     * @param boundsH   the dst height
     * @param fitInside true to fit inside dst, false to cover dst
     * @return dst
     */
    @NonNull
    public static MultiRect fitIntoInt(MultiRect dst, int sourceW, int sourceH, int boundsW, int boundsH, boolean fitInside) {
        // The int arguments are widened to double, so the ratios in fitIntoRect() are not integer
        // divisions.
        return fitIntoRect(dst, sourceW, sourceH, boundsW, boundsH, fitInside);
    }

    /**
     * Get corner values as new array from {@link Rect} <br>
     * in range: [left top left bottom right top right bottom]
     *
     * @return a new float array with size 8
     */
    public static float[] cornersOf(Rect rect) {
        float[] out = new float[8];
        fillCorners(rect, out);
        return out;
    }

    /**
     * Get corner values as new array from {@link RectF} <br>
     * in range: [left top left bottom right top right bottom]
     *
     * @return a new float array with size 8
     */
    public static float[] cornersOf(RectF rect) {
        float[] out = new float[8];
        fillCorners(rect, out);
        return out;
    }

    /**
     * A helper method to check whether a float value is a number which can be used further
     *
     * @param value the value to check
     * @return is value finite
     */
    public static boolean isFinite(float value) {
        // NaN is the only float not equal to itself, so this rejects NaN as well as both
        // infinities.
        return value == value && !Float.isInfinite(value);
    }

    /**
     * Copy values from another MultiRect to this instance
     *
     * @param from the rect as src
     */
    public void copyFrom(MultiRect from) {
        // The plain RectF copy runs before the constraint fields are copied, so this instance's
        // old constraints are never applied to the new coordinates. They are applied once at the
        // end with the copied values.
        super.set(from);
        this.minSize = from.minSize;
        this.hasBounds = from.hasBounds;
        this.bounds.set(from.bounds);
        this.minSizeSet = from.minSizeSet;
        this.aspectRatio = from.aspectRatio;
        applyConstraints(null);
    }

    /**
     * This will create a rectangle using the aspect ratio and the minimum side of the current rect.
     *
     * @param aspect the ratio of the new rect
     */
    public void setAspectCentered(double aspect) {
        // The center is kept and the new rect is built from half of the shorter side. Example: a
        // 200 x 100 rect with aspect 2 stays 200 x 100, and with aspect 0.5 it becomes 100 x 200.
        // aspect must be positive; 0 gives an infinite height.
        double w, h;
        double size = Math.min(width(), height());
        double cX = centerX();
        double cY = centerY();
        if (aspect > 1) {
            h = size / 2;
            w = h * aspect;
        } else {
            w = size / 2;
            h = w / aspect;
        }
        this.set(
                (float) (cX - w),
                (float) (cY - h),
                (float) (cX + w),
                (float) (cY + h)
        );
    }

    /**
     * Applies aspect ratio, minimum size and bounds to the current size,
     * keeping the given edge in place (the center if edge is null).
     *
     * @param edge the edge to keep in place or null
     */
    public final void applyConstraints(Edge edge) {
        // Any NaN or infinite coordinate, for example after dividing by zero, leaves the rect
        // untouched; resizing with such values would spread NaN into every side.
        if (!isFinite(top) || !isFinite(left) || !isFinite(right) || !isFinite(bottom)) {
            return;
        }
        // This value is only a placeholder; every branch below that reaches resize() assigns both
        // sizes.
        double newWidth = minSize;
        double newHeight;
        if (hasAspectRatio()) {
            double width = width();
            double height = height();
            // With zero height this ratio is infinite, or NaN when both sides are zero; NaN fails
            // both comparisons below, so the current size is kept.
            double ratio = width / height;
            // The longer side is shrunk to match the ratio; nothing grows here. Example: 200 x 100
            // with aspectRatio 1 gives ratio 2, so the width becomes 100 and the result is 100 x
            // 100.
            if (aspectRatio > ratio) {
                newHeight = width / aspectRatio;
                newWidth = width;
            } else if (aspectRatio < ratio) {
                newWidth = height * aspectRatio;
                newHeight = height;
            } else {
                newHeight = height;
                newWidth = width;
            }

            // The minimum applies to the shorter side, the height when aspectRatio >= 1 and the
            // width otherwise, and the other side follows the ratio. Example: aspectRatio 2 and
            // minSize 50 on a 60 x 30 rect gives 100 x 50.
            if (minSizeSet) {
                if (aspectRatio >= 1 && newHeight < minSize) {
                    newHeight = minSize;
                    newWidth = minSize * aspectRatio;
                } else if (aspectRatio <= 1 && newWidth < minSize) {
                    newWidth = minSize;
                    newHeight = minSize / aspectRatio;
                }
            }

            // Bounds are checked after the minimum, so they win when both cannot be met. The width
            // limits when the wanted ratio is at least as wide as the bounds. Example: bounds 300
            // x 100 (ratio 3), aspectRatio 4 and a width of 400 give 300 x 75.
            if (hasBounds) {
                double boundsW = bounds.width();
                double boundsH = bounds.height();
                double boundsRatio = boundsW / boundsH;

                if (aspectRatio >= boundsRatio && newWidth > boundsW) {
                    newWidth = boundsW;
                    newHeight = newWidth / aspectRatio;
                } else if (aspectRatio <= boundsRatio && newHeight > boundsH) {
                    newHeight = boundsH;
                    newWidth = newHeight * aspectRatio;
                }
            }
        } else if (hasBounds && minSizeSet) {
            newWidth = Easing.ease(width(), minSize, this.bounds.width());
            newHeight = Easing.ease(height(), minSize, this.bounds.height());
        } else if (minSizeSet) {
            newWidth = Math.max(width(), minSize);
            newHeight = Math.max(height(), minSize);
        } else if (hasBounds) {
            newWidth = Math.min(width(), this.bounds.width());
            newHeight = Math.min(height(), this.bounds.height());
        } else {
            // No constraint is set, so the rect is left exactly as it is.
            return;
        }
        // resize() keeps the given edge in place, or the center when edge is null. It only
        // re-clamps the position to the bounds and never calls back into this method.
        resize(edge, (float) newWidth, (float) newHeight);
    }

    /**
     * Move the center of this rect instance to the given position.
     * Aspect ratio, bounds and minimum size are applied afterwards.
     *
     * @param x the x position to set
     * @param y the y position to set
     * @return this
     */
    public MultiRect setCenter(float x, float y) {
        // centerAt() does not apply constraints, so they are applied here.
        centerAt(x, y);
        applyConstraints(null);
        return this;
    }

    /**
     * Move a specific edge to target position.
     * Aspect ratio, bounds and minimum size are applied afterwards.
     *
     * @param edge the edge to set position
     * @param x    the x position to set
     * @param y    the y position to set
     * @return this
     */
    public MultiRect moveEdgeTo(Edge edge, float x, float y) {
        // The whole rect moves with its size unchanged and clamped to the bounds; the constraints
        // then keep that edge in place.
        moveEdge(edge, x, y);
        applyConstraints(edge);
        return this;
    }

    /**
     * Move a specific edge to target position given as [x, y].
     *
     * @param edge  the edge to set position
     * @param point the position as [x, y]
     * @return this
     */
    public MultiRect moveEdgeTo(Edge edge, float[] point) {
        moveEdgeTo(edge, point[0], point[1]);
        return this;
    }

    /**
     * Set a specific edge to target position.
     * Aspect ratio, bounds and minimum size are applied afterwards
     * but this allows you to modify single values.
     *
     * @param edge Edge
     * @param x    the x position to set
     * @param y    the y position to set
     * @return this
     */
    public MultiRect setEdge(Edge edge, float x, float y) {
        // edge must not be null, because a switch on a null enum throws NullPointerException. Only
        // the named coordinates change, unlike moveEdgeTo(), which moves the whole rect.
        switch (edge) {
            case TOP_LEFT:
                this.left = x;
                this.top = y;
                break;
            case TOP_RIGHT:
                this.right = x;
                this.top = y;
                break;
            case BOTTOM_RIGHT:
                this.right = x;
                this.bottom = y;
                break;
            case BOTTOM_LEFT:
                this.left = x;
                this.bottom = y;
                break;
            case TOP:
                this.top = y;
                break;
            case LEFT:
                this.left = x;
                break;
            case RIGHT:
                this.right = x;
                break;
            case BOTTOM:
                this.bottom = y;
                break;
            default:
                break;
        }
        // The edge returned by anchor() stays in place while the constraints resize the rect.
        applyConstraints(edge.anchor());
        return this;
    }

    /**
     * Set a specific edge to target position given as [x, y].
     *
     * @param edge  Edge
     * @param point the position as [x, y]
     * @return this
     */
    public MultiRect setEdge(Edge edge, float[] point) {
        setEdge(edge, point[0], point[1]);
        return this;
    }

    /**
     * Grow this rect by the given amount on every side
     *
     * @param amount the amount to add on every side
     * @return this
     */
    public MultiRect expand(float amount) {
        this.top -= amount;
        this.left -= amount;
        this.right += amount;
        this.bottom += amount;
        applyConstraints(null);
        return this;
    }

    /**
     * Grow this rect horizontally and vertically by the given amounts on each side
     *
     * @param dx the amount to add left and right
     * @param dy the amount to add top and bottom
     * @return this
     */
    public MultiRect expand(float dx, float dy) {
        this.top -= dy;
        this.left -= dx;
        this.right += dx;
        this.bottom += dy;
        applyConstraints(null);
        return this;
    }

    /**
     * Grow every side of this rect by its own amount
     *
     * @param dLeft   the amount to add on the left
     * @param dTop    the amount to add on the top
     * @param dRight  the amount to add on the right
     * @param dBottom the amount to add on the bottom
     * @return this
     */
    public MultiRect expand(float dLeft, float dTop, float dRight, float dBottom) {
        this.top -= dTop;
        this.left -= dLeft;
        this.right += dRight;
        this.bottom += dBottom;
        applyConstraints(null);
        return this;
    }

    /**
     * Set the height of this rect, keeping the top left edge
     *
     * @param height the new height
     */
    public void setHeight(float height) {
        // Top and left are kept, and the constraints then resize with the top-left corner fixed.
        this.bottom = this.top + height;
        applyConstraints(Edge.TOP_LEFT);
    }

    /**
     * Get the ratio of width to height of this rect.
     *
     * @return width / height, or 0 if width or height is 0
     */
    public double getAspectRatio() {
        // Zero width or height returns 0 rather than an infinite or NaN ratio.
        if (width() == 0 || height() == 0) {
            return 0;
        }
        return (double) this.width() / (double) this.height();
    }

    /**
     * Check whether this rect instance has a aspect ratio!
     *
     * @return whether this rect has a aspect ratio
     * @see #getAspect()
     */
    public boolean hasAspectRatio() {
        return aspectRatio != null;
    }

    /**
     * Check whether this rect is empty or not
     *
     * @return true if this rect is not empty
     */
    public boolean isNotEmpty() {
        return !isEmpty();
    }

    /**
     * Like {@link #intersects(float, float, float, float)}.
     *
     * @param left   left
     * @param top    top
     * @param right  right
     * @param bottom bottom
     * @return true if rects overlap
     */
    public boolean overlaps(float left, float top, float right, float bottom) {
        // The comparisons are strict, so rects that only touch do not overlap.
        return left < this.right && this.left < right
                && top < this.bottom && this.top < bottom;
    }

    /**
     * Like {@link #intersects(float, float, float, float)}.
     *
     * @param rect Rect
     * @return true if rects overlap
     */
    public boolean overlaps(MultiRect rect) {
        return rect.getLeft() < this.right && this.left < rect.getRight()
                && rect.getTop() < this.bottom && this.top < rect.getBottom();
    }

    /**
     * Sets the keep aspect of the Rect.<br>
     *
     * @param ratio the keep aspect or null to remove it
     * @return this
     */
    public MultiRect setAspect(BigDecimal ratio) {
        // Unlike setAspect(double), this does not reshape around the center first; the current
        // rect is only shrunk to the ratio.
        this.aspectRatio = ratio == null ? null : ratio.doubleValue();
        applyConstraints(null);
        return this;
    }

    /**
     * Sets the keep aspect of the Rect.<br>
     *
     * @param ratio the keep aspect
     * @return this
     */
    public MultiRect setAspect(double ratio) {
        // Reshaping happens before the new ratio is stored, so set() inside it still applies the
        // previous ratio. The new one is applied by the next two lines.
        setAspectCentered(ratio);
        this.aspectRatio = ratio;
        applyConstraints(null);
        return this;
    }


    /**
     * Return the set aspect ratio or, if none is set, the current one
     *
     * @return ratio
     */
    public double getAspect() {
        // The stored Double is only unboxed when it is not null.
        return hasAspectRatio() ? aspectRatio : getAspectRatio();
    }

    /**
     * Get the position of the specific edge.
     *
     * @param edge Edge
     * @return the position as [x, y]
     */
    @Size(2)
    public float[] getPoint(Edge edge) {
        return edge.getPoint(this);
    }

    /**
     * Get the x position of the specific edge.
     *
     * @param edge Edge
     * @return the x position
     */
    @Size(2)
    public float getX(Edge edge) {
        return edge.getX(this);
    }

    /**
     * Get the y position of the specific edge.
     *
     * @param edge Edge
     * @return the y position
     */
    @Size(2)
    public float getY(Edge edge) {
        return edge.getY(this);
    }

    /**
     * This method is the same as {@link RectF#set(float, float, float, float)} but with applied ratio and size
     *
     * @param left   the new left position
     * @param top    the new top position
     * @param right  the new right position
     * @param bottom the new bottom position
     */
    @Override
    public void set(float left, float top, float right, float bottom) {
        super.set(left, top, right, bottom);
        applyConstraints(null);
    }

    /**
     * This method is the same as {@link RectF#set(RectF)} but with applied ratio and size
     *
     * @param rect the new rect
     */
    @Override
    public void set(RectF rect) {
        super.set(rect);
        applyConstraints(null);
    }

    /**
     * This method is the same as {@link RectF#set(Rect)} but with applied ratio and size
     *
     * @param src the new rect
     */
    @Override
    public void set(Rect src) {
        super.set(src);
        applyConstraints(null);
    }

    /**
     * Scale this rect by factor around the center
     *
     * @param factor the scale factor
     * @return this
     */
    public MultiRect scaleCenter(float factor) {
        scaleCenter(factor, factor);
        applyConstraints(null);
        return this;
    }

    /**
     * Scale this rect by factor around the center
     *
     * @param fx horizontal factor
     * @param fy vertical factor
     * @return this
     */
    public MultiRect scaleCenter(float fx, float fy) {
        // This uses half the scaled size around the unchanged center. Example: 100 x 40 centered
        // at (50, 20) with factors 2 and 2 becomes (-50, -20, 150, 60).
        float halfX = fx * width() / 2;
        float halfY = fy * height() / 2;
        float cX = centerX();
        float cY = centerY();

        this.top = cY - halfY;
        this.left = cX - halfX;
        this.right = cX + halfX;
        this.bottom = cY + halfY;

        applyConstraints(null);
        return this;
    }

    /**
     * Multiplies all positions by the given factor. It returns nothing, as RectF's own scale does.
     *
     * @see #scale(float, float)
     */
    public void scale(float factor) {
        this.top *= factor;
        this.left *= factor;
        this.right *= factor;
        this.bottom *= factor;
        applyConstraints(null);
    }

    /**
     * Multiplies the horizontal positions by fx and the vertical positions by fy.
     *
     * @return this
     */
    public MultiRect scale(float fx, float fy) {
        this.top *= fy;
        this.left *= fx;
        this.right *= fx;
        this.bottom *= fy;
        applyConstraints(null);
        return this;
    }

    /**
     * Set the height and width of this rect instance, keeping the top left edge.
     * Aspect ratio, bounds and minimum size are applied afterwards.
     *
     * @param height the new height
     * @param width  the new width
     */
    public void setSize(float height, float width) {
        // The parameters are height first and width second, while resize() takes width first.
        resize(Edge.TOP_LEFT, width, height);
        applyConstraints(Edge.TOP_LEFT);
    }


    /**
     * Set the height and width of this rect instance, keeping the given edge.
     * Aspect ratio, bounds and minimum size are applied afterwards.
     *
     * @param height the new height
     * @param width  the new width
     * @param edge   Edge
     */
    public void setSize(float height, float width, Edge edge) {
        resize(edge, width, height);
        applyConstraints(edge);
    }

    /**
     * Set the width of this rect, keeping the top left edge
     *
     * @param width the new width
     */
    public void setWidth(float width) {
        this.right = this.left + width;
        applyConstraints(Edge.TOP_LEFT);
    }

    /**
     * Set the width and scale the height by the same factor, keeping the top left edge
     *
     * @param width the new width
     */
    public void scaleToWidth(float width) {
        // The height scales by the same factor as the width. Example: 200 x 100 set to width 50
        // gives 50 x 25. A zero current width makes the factor infinite or NaN, and no constraints
        // are applied here.
        resize(Edge.TOP_LEFT, width, height() * (width / width()));
    }

    /**
     * Set or remove the bounds of this rect instance.
     * If bounds are set, the rect instance wil be moved into the bounds <br>
     * The Bounds are represented by {@link #bounds}
     *
     * @param bounds the new bounds or null
     * @return this
     */
    public MultiRect setBounds(Rect bounds) {
        this.hasBounds = bounds != null;
        if (hasBounds) {
            // Moving into the bounds happens in applyConstraints(), which positions the rect
            // through the bounds-clamping centerAt().
            this.bounds.set(bounds);
        }
        applyConstraints(null);
        return this;
    }

    /**
     * Set or remove the bounds of this rect instance.
     * If bounds are set, the rect instance wil be moved into the bounds <br>
     * The Bounds are represented by {@link #bounds}
     *
     * @param bounds the new bounds or null
     * @return this
     */
    public MultiRect setBounds(RectF bounds) {
        this.hasBounds = bounds != null;
        if (hasBounds) {
            this.bounds.set(bounds);
        }
        applyConstraints(null);
        return this;
    }

    /**
     * Set or remove the bounds of this rect instance.
     * If bounds are set, the rect instance wil be moved into the bounds <br>
     * The Bounds are represented by {@link #bounds}
     *
     * @param bounds the new bounds or null
     * @param edge   Edge
     * @return this
     */
    public MultiRect setBounds(RectF bounds, Edge edge) {
        this.hasBounds = bounds != null;
        if (hasBounds) {
            this.bounds.set(bounds);
        }
        // The first pass resizes around the center; the second keeps the given edge in place.
        applyConstraints(null);
        applyConstraints(edge);
        return this;
    }

    /**
     * Set minimum size for this rect.
     *
     * @param minSize the new minimum size
     * @return this
     * @see #clearMinSize()
     */
    public MultiRect setMinSize(float minSize) {
        this.minSize = minSize;
        this.minSizeSet = true;
        applyConstraints(null);
        return this;
    }

    /**
     * Remove minimum size from this rect
     *
     * @return this
     */
    public MultiRect clearMinSize() {
        // The constraints are not re-applied, so the rect keeps its current size until the next
        // change.
        this.minSizeSet = false;
        return this;
    }

    /**
     * Swap the top and bottom edge position
     */
    public void swapY() {
        set(getLeft(), getBottom(), getRight(), getTop());
    }

    /**
     * Swap the left and right edge position
     */
    public void swapX() {
        set(getRight(), getTop(), getLeft(), getBottom());
    }

    /**
     * Write the corner coordinates in clockwise order into the given array.<br>
     * <br>
     * You can find the values in:<br>
     * <b>Top-left:</b>     index 0 & 1<br>
     * <b>Top-right:</b>    index 2 & 3<br>
     * <b>Bottom-right:</b> index 4 & 5<br>
     * <b>Bottom-left:</b>  index 6 & 7<br>
     *
     * @param out the float array dst with at least size 8
     */
    @Size(8)
    public void getCorners(@Size(8) float[] out) {
        out[0] = left;
        out[1] = top;
        out[2] = right;
        out[3] = top;
        out[4] = right;
        out[5] = bottom;
        out[6] = left;
        out[7] = bottom;
    }

    /**
     * Get the corner coordinates in clockwise order as new float array with length 8.
     *
     * @return the float array
     * @see #getCorners(float[])
     */
    @Size(8)
    public float[] getCorners() {
        float[] out = new float[8];
        out[0] = left;
        out[1] = top;
        out[2] = right;
        out[3] = top;
        out[4] = right;
        out[5] = bottom;
        out[6] = left;
        out[7] = bottom;
        return out;
    }

    /**
     * Write the corner coordinates into the given array<br>
     * in range: [left top left bottom right top right bottom]
     *
     * @param out the float array dst with at least size 8
     * @return this
     */
    public MultiRect writeCorners(float[] out) {
        return writeCorners(out, false);
    }

    /**
     * Write the corner coordinates into the given array<br>
     * in range: [left top left bottom right top right bottom]
     *
     * @param out    the float array dst with at least size 8
     * @param swapXY whether the top and bottom values are swapped
     * @return this
     */
    public MultiRect writeCorners(float[] out, boolean swapXY) {
        // With swapXY, top and bottom trade places in every pair.
        out[0] = left;
        out[1] = swapXY ? this.bottom : this.top;
        out[2] = left;
        out[3] = swapXY ? this.top : this.bottom;
        out[4] = this.right;
        out[5] = swapXY ? this.bottom : this.top;
        out[6] = this.right;
        out[7] = swapXY ? this.top : this.bottom;
        return this;
    }

    /**
     * Write the corner coordinates rotated by 0, 90, 180 or 270 degrees into the given array.
     * For other degrees the array is left untouched.
     *
     * @param out     the float array dst with at least size 8
     * @param swapXY  whether the top and bottom values are swapped
     * @param degrees the rotation
     * @return this
     */
    public MultiRect writeRotatedCorners(float[] out, boolean swapXY, int degrees) {
        // Any degrees other than 0, 90, 180 or 270 return without writing to out.
        switch (degrees) {
            case 0:
                return writeCorners(out, swapXY);
            case 90:
                out[0] = this.right;
                out[1] = swapXY ? this.bottom : this.top;

                out[2] = left;
                out[3] = swapXY ? this.bottom : this.top;

                out[4] = this.right;
                out[5] = swapXY ? this.top : this.bottom;

                out[6] = left;
                out[7] = swapXY ? this.top : this.bottom;
                return this;
            case 180:
                out[0] = this.right;
                out[1] = swapXY ? this.top : this.bottom;

                out[2] = this.right;
                out[3] = swapXY ? this.bottom : this.top;

                out[4] = left;
                out[5] = swapXY ? this.top : this.bottom;

                out[6] = left;
                out[7] = swapXY ? this.bottom : this.top;
                return this;
            case 270:
                out[0] = left;
                out[1] = swapXY ? this.top : this.bottom;

                out[2] = this.right;
                out[3] = swapXY ? this.top : this.bottom;

                out[4] = left;
                out[5] = swapXY ? this.bottom : this.top;

                out[6] = this.right;
                out[7] = swapXY ? this.bottom : this.top;
                return this;
            default:
                return this;
        }
    }

    /**
     * Release this object to the pool.<br>
     * A permanent instance is not released; use {@link #forceRecycle()} for it.
     *
     * @see #forceRecycle()
     */
    @Override
    public void recycle() {
        // Permanent instances are never released by this method and the call only logs.
        // forceRecycle() clears the flag first.
        if (permanent) {
            Log.e("IllegalState", "recycle of a permanent MultiRect is not allowed with recycle() use forcedRecycle() instead, " + DebugLog.describe());
            return;
        }

        // The flag stops a second release of the same instance, which would put it into the pool
        // twice; reset() clears it again.
        if (!recycled) {
            recycled = true;
            MultiRect.POOL.release(this);
        } else {
            Log.e("IllegalState", "MultiRect already recycled, " + DebugLog.describeCreation());
        }
    }

    /**
     * Calculate and apply the centered offset for this rect instance
     *
     * @param xCenter the x position where you want to center this rect
     * @param yCenter the y position where you want to center this rect
     * @return this
     */
    public MultiRect centerAt(float xCenter, float yCenter) {
        // Because of the bounds clamp, the resulting center can differ from the one requested.
        clampedOffsetTo(xCenter - width() / 2, yCenter - height() / 2);
        return this;
    }

    /**
     * Clamp the offset for this rect instance in respect of given bounds
     *
     * @param toX the x position where you want this rect to move
     * @param toY the y position where you want this rect to move
     */
    public final void clampedOffsetTo(float toX, float toY) {
        // Only one side per axis is checked, the near side first. A rect larger than the bounds
        // still sticks out on one side.
        if (hasBounds) {
            if (toX < bounds.left) {
                toX = bounds.left;
            } else if (toX + width() > bounds.right) {
                toX = bounds.right - width();
            }
            if (toY < bounds.top) {
                toY = bounds.top;
            } else if (toY + height() > bounds.bottom) {
                toY = bounds.bottom - height();
            }
        }
        // super.offsetTo() is used because the overridden offsetTo() calls this method and would
        // recurse; it also skips the constraints.
        super.offsetTo(toX, toY);
    }

    @Override
    public void onReleased() {
    }

    /**
     * Get the x position of the left side of this rect instance
     *
     * @return the left side position as float
     * @see #left
     */
    public float getLeft() {
        return left;
    }

    /**
     * Set the x position for the left side, limited by the bounds if set.
     *
     * @param xLeft the new x position for left side
     * @return this
     */
    public MultiRect setLeft(float xLeft) {
        // These setters only clamp to the bounds; they apply neither the aspect ratio nor the
        // minimum size.
        this.left = hasBounds ? Math.max(xLeft, bounds.left) : xLeft;
        return this;
    }

    /**
     * Get the y position of the top side of this rect instance
     *
     * @return the top side position as float
     * @see #top
     */
    public float getTop() {
        return top;
    }

    /**
     * Set the y position for the top side, limited by the bounds if set.
     *
     * @param yTop the new y position for top side
     * @return this
     */
    public MultiRect setTop(float yTop) {
        this.top = hasBounds ? Math.max(yTop, bounds.top) : yTop;
        return this;
    }

    /**
     * Get the x position of the right side of this rect instance
     *
     * @return the right side position as float
     * @see #right
     */
    public float getRight() {
        return right;
    }

    /**
     * Set the x position for the right side, limited by the bounds if set.
     *
     * @param xRight the new x position for right side
     * @return this
     */
    public MultiRect setRight(float xRight) {
        this.right = hasBounds ? Math.min(xRight, bounds.right) : xRight;
        return this;
    }

    /**
     * Get the y position of the bottom side of this rect instance
     *
     * @return the bottom side position as float
     * @see #bottom
     */
    public float getBottom() {
        return bottom;
    }

    /**
     * Set the y position for the bottom side, limited by the bounds if set.
     *
     * @param yBottom the new y position for bottom side
     * @return this
     */
    public MultiRect setBottom(float yBottom) {
        this.bottom = hasBounds ? Math.min(yBottom, bounds.bottom) : yBottom;
        return this;
    }

    /**
     * Get the width of this rect instance
     *
     * @return the width
     */
    public float getWidth() {
        return width();
    }

    /**
     * Get the height of this rect instance
     *
     * @return the height
     */
    public float getHeight() {
        return height();
    }

    /**
     * Same as the RectF method, followed by applying the constraints
     */
    @Override
    public void union(float left, float top, float right, float bottom) {
        super.union(left, top, right, bottom);
        applyConstraints(null);
    }

    /**
     * Same as the RectF method, followed by applying the constraints
     */
    @Override
    public void union(float x, float y) {
        super.union(x, y);
        applyConstraints(null);
    }

    /**
     * Same as the RectF method, followed by applying the constraints
     */
    @Override
    public void union(RectF rect) {
        super.union(rect);
        applyConstraints(null);
    }

    /**
     * Same as the RectF method, followed by applying the constraints
     */
    @Override
    public boolean intersect(float left, float top, float right, float bottom) {
        // The result comes from RectF.intersect(), before the constraints may change the rect
        // again.
        boolean intersects = super.intersect(left, top, right, bottom);
        applyConstraints(null);
        return intersects;
    }

    /**
     * Same as the RectF method, followed by applying the constraints
     */
    @Override
    public boolean intersect(RectF rect) {
        boolean intersects = super.intersect(rect);
        applyConstraints(null);
        return intersects;
    }

    /**
     * Same as the RectF method, followed by applying the constraints
     */
    @Override
    public boolean setIntersect(RectF rectA, RectF rectB) {
        boolean intersects = super.setIntersect(rectA, rectB);
        applyConstraints(null);
        return intersects;
    }

    /**
     * Offset this rect, limited by the bounds if set, then apply the constraints
     */
    @Override
    public void offset(float dx, float dy) {
        // dx and dy are cut so the rect stays inside the bounds; on each axis the far side is
        // checked first.
        if (hasBounds) {
            if (this.right + dx > this.bounds.right) {
                dx = this.bounds.right - this.right;
            } else if (this.left + dx < this.bounds.left) {
                dx = this.bounds.left - this.left;
            }
            if (this.bottom + dy > this.bounds.bottom) {
                dy = this.bounds.bottom - this.bottom;
            } else if (this.top + dy < this.bounds.top) {
                dy = this.bounds.top - this.top;
            }
        }
        super.offset(dx, dy);
        applyConstraints(null);
    }

    /**
     * Move this rect, limited by the bounds if set, then apply the constraints
     */
    @Override
    public void offsetTo(float newLeft, float newTop) {
        // Unlike RectF.offsetTo(), this clamps the target to the bounds.
        clampedOffsetTo(newLeft, newTop);
        applyConstraints(null);
    }

    /**
     * Same as the RectF method, followed by applying the constraints
     */
    @Override
    public void inset(float dx, float dy) {
        super.inset(dx, dy);
        applyConstraints(null);
    }

    /**
     * Same as the RectF method, followed by applying the constraints
     */
    @Override
    public void setEmpty() {
        super.setEmpty();
        applyConstraints(null);
    }

    /**
     * Same as the RectF method, followed by applying the constraints
     */
    @Override
    public void sort() {
        super.sort();
        applyConstraints(null);
    }

    /**
     * This method will reset all properties to default values.<br>
     * You can reuse this rect like a new one.
     */
    @Override
    public void reset() {
        // These defaults must match the field initializers so that a reused instance behaves like
        // a new one. The bounds values are kept but ignored while hasBounds is false.
        this.top = 0.0f;
        this.left = 0.0f;
        this.right = 0.0f;
        this.bottom = 0.0f;
        this.recycled = false;
        this.minSize = Float.MIN_VALUE;
        this.hasBounds = false;
        this.minSizeSet = false;
        this.aspectRatio = null;
        this.permanent = false;
    }

    /**
     * Read the positions from the parcel and apply the constraints.
     *
     * @param in the parcel
     */
    @Override
    public void readFromParcel(Parcel in) {
        // Only the four coordinates come from the parcel; the constraint fields keep their current
        // values.
        super.readFromParcel(in);
        applyConstraints(null);
    }

    /**
     * Set the width and height of this rect, keeping the given edge
     * (or the center, if edge is null) at its position
     *
     * @param edge   Edge or null
     * @param width  the new width
     * @param height the new height
     */
    public final void resize(Edge edge, float width, float height) {
        // The anchor position is taken before the sides are overwritten; after the next four
        // lines, width() and height() hold the new size.
        final float xpos = edge != null ? edge.getX(this) : centerX();
        final float ypos = edge != null ? edge.getY(this) : centerY();
        // Placing the rect at the origin first lets moveEdge() work only from the new width and
        // height.
        this.left = 0;
        this.right = width;
        this.top = 0;
        this.bottom = height;
        // No constraints are applied here, which is why applyConstraints() can call this method
        // without recursing.
        moveEdge(edge, xpos, ypos);
    }

    /**
     * Move this rect so that the given edge (or the center, if edge is null) lies at the position
     *
     * @param edge Edge or null
     * @param x    the x position
     * @param y    the y position
     */
    public final void moveEdge(Edge edge, float x, float y) {
        float width = width();
        float height = height();

        // A null edge means the center; centerAt() also clamps to the bounds.
        if (edge == null) {
            centerAt(x, y);
        } else {
            switch (edge) {
                case TOP_LEFT:
                    clampedOffsetTo(x, y);
                    break;
                case TOP_RIGHT:
                    clampedOffsetTo(x - width, y);
                    break;
                case BOTTOM_RIGHT:
                    clampedOffsetTo(x - width, y - height);
                    break;
                case BOTTOM_LEFT:
                    clampedOffsetTo(x, y - height);
                    break;
                case TOP:
                    clampedOffsetTo(x - width / 2, y);
                    break;
                case LEFT:
                    clampedOffsetTo(x, y - height / 2);
                    break;
                case RIGHT:
                    clampedOffsetTo(x - width, y - height / 2);
                    break;
                case BOTTOM:
                    clampedOffsetTo(x - width / 2, y - height);
                    break;
                default:
                    throw new RuntimeException("Edge: " + edge.name() + " not supported by iSetEdgeOffset()");
            }
        }
    }

    /**
     * Map this rect instance by given matrix
     *
     * @param matrix the matrix to map this rect
     * @return this
     */
    public MultiRect map(TransformMatrix matrix) {
        matrix.mapRect(this);
        return this;
    }

    /**
     * Set the positions of this instance from integer values.
     */
    public void setRect(int left, int top, int right, int bottom) {
        set(left, top, right, bottom);
    }

    @Override
    @Nullable
    public RectOwner getOwner() {
        return this.owner;
    }

    /**
     * Set the owner of this recyclable object
     *
     * @param owner the owner of this recyclable object
     */
    @Override
    public void setOwner(@Nullable RectOwner owner) {
        this.owner = owner;
    }

}
