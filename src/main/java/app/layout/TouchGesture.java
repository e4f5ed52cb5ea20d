/*
 * Turns Android MotionEvents into pooled gesture objects that map pointers through a matrix, track
 * tap and double-tap state, and report pinch, rotation and pan changes against a captured anchor.
 * Each gesture obtained with secondary false gets, as its parent, a secondary gesture for the same
 * event with the identity matrix. The tap flags and the two PointerHistory instances are static,
 * so all gestures share them. init captures an anchor on ACTION_DOWN or when the pointer count
 * changes, and obtainDiff compares the latest event with that anchor in a pooled TransformDiff.
 * Callers recycle gestures and diffs to return them to their fixed-size pools.
 */
package app.layout;

import android.graphics.Matrix;
import android.view.MotionEvent;

import app.geometry.Recyclable;
import app.geometry.TransformMatrix;
import app.sdkcore.SdkContext;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;

public class TouchGesture implements Recyclable {

    public static final int MODE_NONE = 0;
    public static final int MODE_SINGLE = 1;

    // Gesture tuning constants
    public static final int TAP_TIMEOUT_MS = 200;
    /**
     * Largest TransformDiff.distanceDiff that still counts as a tap; TAP_TIMEOUT_MS is the
     * matching window, measured from the last ACTION_DOWN.
     */
    public static final int TAP_SLOP_PX = 15;
    /**
     * Weight of the new sample in smooth: each update moves the stored value a tenth of the way
     * toward the new one.
     */
    public static final float SMOOTHING_FACTOR = 0.1f;
    public static final int POOL_SIZE = 6;
    /**
     * obtain and recycle synchronize on this array; a gesture recycled while every slot is full is
     * not kept.
     */
    public static final TouchGesture[] pool = new TouchGesture[POOL_SIZE];
    /**
     * Shared by every secondary gesture and by obtainDefault, and loaded into each gesture's
     * matrix by init, so changing it would change all later gestures.
     */
    public static final Matrix identityMatrix = new Matrix();

    /**
     * Wall-clock time of the last ACTION_DOWN, or 0 after an event whose pointer count is not 1,
     * which makes the next timeout check fail.
     */
    public static long lastTapTime = 0;
    /**
     * Anchor histories for all primary and all secondary gestures; obtainDiff and releaseHistory
     * choose one by the secondary flag.
     */
    @androidx.annotation.NonNull
    public static final PointerHistory primaryHistory = new PointerHistory();
    @androidx.annotation.NonNull
    public static final PointerHistory secondaryHistory = new PointerHistory();

    /**
     * Only secondary gestures set these, and every ACTION_DOWN clears tapPending and
     * doubleTapPending.
     */
    public static boolean tapPending = false;
    public static boolean doubleTapPending = false;
    public static boolean lastTapWasDouble = false;

    /**
     * Set by recycle and cleared by init; obtain reuses only pooled gestures with this flag set.
     */
    public boolean recycled;
    /**
     * True for the parent gesture created in init; it uses secondaryHistory and is its own parent.
     */
    public boolean secondary = false;
    /**
     * Allocated once per instance and kept when the gesture is pooled and reused.
     */
    public TransformMatrix matrix;
    public MotionEvent event;
    /**
     * Set by releaseHistory; while set, setLocalPoint recaptures the anchor so it includes the new
     * point.
     */
    public boolean dirty;
    @androidx.annotation.Nullable
    public float[] point;
    public TouchGesture parent;

    public Recyclable owner = null;

    public TouchGesture(MotionEvent event, Matrix matrix, boolean secondary) {
        init(event, matrix, secondary);
    }

    /**
     * Divides by the display density; for example, 30 px at density 2.0 gives 15 dp.
     */
    public static float pixelsToDp(float pixsDp) {
        return pixsDp / SdkContext.getResources().getDisplayMetrics().density;
    }

    /**
     * When the lengths match, each element of oldValue moves toward newValue by SMOOTHING_FACTOR,
     * in place, and oldValue is returned; old 10 and new 20 give 11. With no buffer or a length
     * mismatch, newValue itself is returned and becomes the caller's buffer.
     */
    public static float[] smooth(float[] newValue, float[] oldValue) {
        if (oldValue == null || oldValue.length != newValue.length) {
            return newValue;
        }

        for (int i = 0; i < newValue.length; i+=1) {
            final float diff = oldValue[i];
            oldValue[i] = diff + (newValue[i] - diff) * SMOOTHING_FACTOR;
        }
        return oldValue;
    }

    // Inverse of snapToNearestStopChecked: maps a value from a stop range back into its threshold range
    @androidx.annotation.CheckResult
    public static float unsnapFromStops(float val, float[] priorities, float threshold, boolean loopable) {
        // Only the first stop pair that strictly contains val, within a 1e-5 margin, is mapped; if
        // none matches, or there are fewer than two stops, val comes back unchanged.
        float loopOffset = 0;
        for (int i = 0; i < priorities.length - 1; i++) {
            final float min = priorities[i];
            final float max = priorities[i + 1];

            float minThreshold = min + threshold;
            float maxThreshold = max - threshold;

            // In loop mode val is shifted up by the running offset on each pass and the target
            // band widened by 2*threshold, the reverse of the shift in snapToNearestStopChecked.
            if (loopable) {
                maxThreshold += 2 * threshold;
                val += loopOffset;
                loopOffset += 2 * threshold;
            }

            if (min + 1e-05f < val && val < max + loopOffset - 1e-05f) {
                val = Easing.mapRange(
                        val,
                        min, max,
                        minThreshold, maxThreshold);
                break;
            }
        }

        return val;
    }

    /**
     * Same as the checked variant, without reporting whether the value snapped.
     */
    @androidx.annotation.CheckResult
    public static float snapToNearestStopSimple(float rotation, float[] stops, float epsilon, boolean loopable) {
        return snapToNearestStopChecked(rotation, stops, epsilon, loopable, null);
    }

    /**
     * Finds the first stop pair [min, max] that holds val. Inside the band (min+threshold,
     * max-threshold), val goes to Easing.mapRange with the band as source range and the pair as
     * target; otherwise it snaps to a stop. With stops {0, 90} and threshold 5, val 3 returns 0
     * and val 88 returns 90.
     */
    @androidx.annotation.CheckResult
    public static float snapToNearestStopChecked(float val, float[] priorities, float threshold, boolean loopable, boolean[] snappedOut) {
        // snappedOut is optional; resetting its first slot lets a call that does not snap report
        // false.
        if (snappedOut != null) snappedOut[0] = false;
        float addToday = 0;
        for (int i = 0; i < priorities.length - 1; i++) {
            final float min = priorities[i];
            final float max = priorities[i + 1];

            float minThreshold = min + threshold;
            float maxThreshold = max - threshold;

            // In loop mode val is reduced by the running offset before each pair is tested, and
            // both the containment bound and the band's upper end are widened.
            if (loopable) {
                maxThreshold += 2 * threshold;
                val -= addToday;
                addToday += 2 * threshold;
            }

            if (min <= val && val <= max + addToday) {
                if (minThreshold < val && val < maxThreshold) {
                    return Easing.mapRange(
                            val,
                            minThreshold, maxThreshold,
                            min, max);
                } else {
                    if (snappedOut != null) snappedOut[0] = true;
                    // A value on a band edge counts as snapped; minThreshold >= val picks the
                    // lower stop, anything else the upper.
                    return minThreshold >= val ? min : max;
                }
            }
        }

        return val;
    }

    @androidx.annotation.CheckResult
    public static float computeRotation(float degDiff, float offsetW, float imgWidth) {
        // A zero angle change returns 0 instead of dividing by zero.
        if (degDiff == 0) {
            return 0;
        }

        // Computes offsetW*360*imgWidth / (2π*degDiff); offsetW 1, imgWidth 100 and degDiff 1 give
        // 36000/(2π) ≈ 5729.6.
        return (float) (offsetW * 360.0 * imgWidth / (degDiff * Math.PI * 2.0));
    }

    public static float distance(float xOfMid, float yOfMid, float lastX, float lastY) {
        final float dx = xOfMid - lastX;
        final float dy = yOfMid - lastY;
        // Euclidean distance; (3, 4) to (0, 0) gives 5.
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public static float distanceBetween(float[] point1, float[] point2) {
        return distance(point1[0], point1[1], point2[0], point2[1]);
    }

    /**
     * Takes the first non-null slot and clears it; a pooled entry whose recycled flag is unset is
     * dropped and the scan goes on. init runs while the lock is held and, for a primary gesture,
     * calls obtain again for its parent; Java monitors are reentrant, so the nested lock does not
     * block. If no pooled instance is usable, a new gesture is built.
     */
    public static TouchGesture obtain(MotionEvent event, Matrix matrix, boolean secondary) {
        synchronized (pool) {
            for (int i = 0; i < pool.length; i+=1) {
                TouchGesture touchGesture = pool[i];
                if (touchGesture != null) {
                    pool[i] = null;
                    if (touchGesture.recycled) {
                        touchGesture.init(event, matrix, secondary);
                        return touchGesture;
                    }
                }
            }
        }
        return new TouchGesture(event, matrix, secondary);
    }

    /**
     * The gesture maps pointers through the shared identity matrix, so mapped pointers match raw
     * event coordinates while that matrix is unchanged.
     */
    public static TouchGesture obtainDefault(MotionEvent event) {
        return obtain(event, identityMatrix, false);
    }

    public static TouchGesture obtainWithMatrix(MotionEvent event, Matrix matrix) {
        return obtain(event, matrix, false);
    }

    public static TransformMatrix getMatrixOf(TouchGesture touchGesture) {
        return touchGesture.matrix;
    }

    public static boolean isSecondaryOf(TouchGesture touchGesture) {
        return touchGesture.secondary;
    }

    public static float[] smoothPoint(float[] newValue, float[] oldValue) {
        return smooth(newValue, oldValue);
    }

    public static MotionEvent getEventOf(TouchGesture touchGesture) {
        return touchGesture.event;
    }

    public static float[] getPointOf(TouchGesture touchGesture) {
        return touchGesture.point;
    }

    public TouchGesture getParent() {
        return parent;
    }

    /**
     * A secondary gesture reads the static tapPending flag; a primary one asks its parent, which
     * init always makes a secondary gesture.
     */
    public boolean isTap() {
        return secondary ? tapPending : getParent().isTap();
    }

    /**
     * Masking drops the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP stay
     * distinct from ACTION_DOWN and ACTION_UP.
     */
    public int getAction() {
        return event.getAction() & MotionEvent.ACTION_MASK;
    }

    public int getPointerCount() {
        return event.getPointerCount();
    }

    /**
     * Allocates a new two-element array on every call; mapPointer reuses a caller's buffer
     * instead.
     */
    public float[] getMappedPointer(int pointerIndex) {
        final float[] temp2 = new float[2];
        mapPointer(pointerIndex, temp2);
        return temp2;
    }

    /**
     * Building the diff also refreshes the history's latest snapshot. The diff's currentX and
     * currentY go into inOut, and the diff returns to its pool.
     */
    public float[] applyDiff(float[] inOut) {
        final TransformDiff transformDiff = obtainDiff();
        TransformDiff.writeTo(transformDiff, inOut);
        transformDiff.recycle();
        return inOut;
    }

    /**
     * Raw event coordinates go through this gesture's matrix; inOut needs at least two elements.
     */
    public float[] mapPointer(int pointerIndex, float[] inOut) {
        inOut[0] = event.getX(pointerIndex);
        inOut[1] = event.getY(pointerIndex);

        matrix.mapPoints(inOut);

        return inOut;
    }

    /**
     * Empty; init resets every field when a pooled gesture is reused.
     */
    @Override
    public void reset() {

    }

    @Override
    public void setLinkedRecyclable(@androidx.annotation.Nullable Recyclable parent) {
        owner = parent;
    }

    @androidx.annotation.Nullable
    @Override
    public Recyclable getLinkedRecyclable() {
        return owner;
    }

    @Override
    public void recycle() {
        // The flag makes repeated calls do nothing and ends the parent recursion: a secondary
        // gesture is its own parent, so its nested call returns at once.
        if (!recycled) {
            recycled = true;
            if(getParent() != null) {
                getParent().recycle();
            }

            synchronized (pool) {
                for (int i = 0; i < pool.length; i+=1) {
                    if (pool[i] == null) {
                        pool[i] = this;
                        return;
                    }
                }
            }
        }
    }

    public MotionEvent getEvent() {
        return event;
    }

    public boolean isPointerInRectAt(int pointerIndex, MultiRect rect) {
        return isPointerInRect(pointerIndex, rect, null);
    }

    public boolean isFirstPointerInRect(MultiRect rect) {
        return isPointerInRect(0, rect, null);
    }

    /**
     * Loads the pointer's raw coordinates into a pooled SpriteVector set up with the given matrix
     * (null from both wrappers) and tests its source coordinates against rect. The finally block
     * recycles the vector even if contains throws.
     */
    public boolean isPointerInRect(int pointerIndex, MultiRect rect, @androidx.annotation.Nullable TransformMatrix matrix) {
        SpriteVector transformedVector = SpriteVector.obtain();
        try {
            transformedVector.updateTransformation(matrix, 1, 1);
            transformedVector.setDestination(getEvent().getX(pointerIndex), getEvent().getY(pointerIndex), 0, 0);
            return rect.contains(transformedVector.getSourceX(), transformedVector.getSourceY());
        } finally {
            transformedVector.recycle();
        }
    }

    @androidx.annotation.NonNull
    public TransformDiff obtainDiff() {
        // Primary and secondary gestures compare against separate histories; computeDiff also
        // refreshes that history's latest snapshot when the pointer count matches.
        if(secondary) {
            return secondaryHistory.computeDiff(this);
        } else {
            return primaryHistory.computeDiff(this);
        }
    }

    /**
     * Sets a new anchor. Clearing the shared buffer makes the next diff start from unsmoothed
     * values, and capture stores the current pointers, plus the point if one is set.
     */
    public final void releaseHistory() {
        if(secondary) {
            PointerHistory.sharedValuesB = null;
            secondaryHistory.capture(this);
            dirty = true;
        } else {
            PointerHistory.sharedValuesA = null;
            primaryHistory.capture(this);
            dirty = true;
        }
    }

    /**
     * Every per-use field is set here because pooled instances are reused. The parent secondary
     * gesture is obtained first, so its tap bookkeeping and history update run for the same event
     * before this gesture's own.
     */
    public final void init(MotionEvent event, Matrix matrix, boolean secondary) {
        recycled = false;
        dirty = false;
        point = null;
        this.secondary = secondary;
        // A secondary gesture points at itself, which stops the recursion in init and recycle.
        parent = secondary ? this : obtain(event, identityMatrix, true);
        this.event = event;

        if(this.matrix == null) {
            this.matrix = TransformMatrix.obtainPermanent();
        }
        this.matrix.set(matrix);

        // The diff is taken before any anchor reset, so on ACTION_UP it reflects the change since
        // the last anchor.
        final TransformDiff transformDiff = obtainDiff();
        // Time since the last ACTION_DOWN, or a very large value once lastTapTime has been zeroed.
        final long diffTime = System.currentTimeMillis() - lastTapTime;

        switch (getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(secondary) {
                    // A double tap needs a pending tap that was not itself a double, under
                    // TAP_TIMEOUT_MS since the previous DOWN, and distanceDiff under TAP_SLOP_PX.
                    // DOWN at 0 ms, UP at 120 ms, then DOWN at 180 ms with distanceDiff 0 sets it.
                    lastTapWasDouble = tapPending && !doubleTapPending && diffTime < TAP_TIMEOUT_MS && transformDiff.distanceDiff < TAP_SLOP_PX;
                }
                tapPending = false;
                doubleTapPending = false;
                // Every DOWN starts a new anchor and restarts the timer.
                releaseHistory();
                lastTapTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                if(secondary) {
                    // A release within TAP_TIMEOUT_MS of the DOWN with a small distanceDiff marks
                    // a tap; it is a double tap if that DOWN set lastTapWasDouble.
                    if(diffTime < TAP_TIMEOUT_MS && transformDiff.distanceDiff < TAP_SLOP_PX) {
                        tapPending = true;
                        doubleTapPending = lastTapWasDouble;
                    }
                }
                break;
            default:
                break;
        }

        transformDiff.recycle();

        // A touch that ever has a second pointer zeroes the timer, so its final ACTION_UP fails
        // the timeout check and is not a tap.
        if(getPointerCount() != 1) {
            lastTapTime = 0;
        }

        final PointerHistory anchorPointerHistory = secondary ? secondaryHistory : primaryHistory;
        // When pointers were added or removed, the anchor is recaptured so diffs compare the same
        // pointer set; on ACTION_UP the last anchor is kept.
        if(anchorPointerHistory.getPointerCount() != getPointerCount()) {
            if(!isActionUp()) {
                releaseHistory();
            }
        }
    }

    public boolean isActionUp() {
        return getAction() == MotionEvent.ACTION_UP;
    }

    public boolean isActionDown() {
        return getAction() == MotionEvent.ACTION_DOWN;
    }

    /**
     * Only the first two elements are read, so point must hold at least two.
     */
    public void setPoint(@androidx.annotation.Size(2L) float[] point) {
        setLocalPoint(point[0], point[1]);
    }

    /**
     * The local point is mapped back through the inverse matrix and stored in event coordinates,
     * the same space as the raw positions capture stores beside it.
     */
    public void setLocalPoint(float localX, float localY) {
        final float[] mid = this.point = new float[]{localX, localY};

        final TransformMatrix reverse = matrix.getInverse();
        reverse.mapPoints(mid);
        reverse.recycle();

        // Only after releaseHistory has run is the anchor recaptured, in single mode, with the new
        // point.
        if(isDirty()) {
            releaseHistory();
        }
    }

    public boolean hasPoint() {
        return point != null;
    }

    public boolean isDoubleTapPending() {
        return doubleTapPending;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * The instance a gesture uses holds the anchor from capture. Its previous link holds the
     * latest snapshot, which computeDiff refreshes, so diffs read latest minus anchor.
     */
    public static class PointerHistory {
        /**
         * Smoothing buffers for all primary (A) and all secondary (B) diffs; releaseHistory clears
         * them to restart smoothing.
         */
        public static float[] sharedValuesA;
        public static float[] sharedValuesB;

        public PointerHistory previous;
        public TransformMatrix scratchMatrix;
        /**
         * Starts as one zeroed position, so getCenter works before the first capture.
         */
        public float[][] pointPositions = new float[1][2];
        /**
         * True when the gesture had a point; pointPositions then holds the first raw pointer at
         * index 0 and the point at index 1.
         */
        public boolean isSingle = false;

        {
            scratchMatrix = TransformMatrix.obtainPermanent();
        }

        public PointerHistory() {

        }

        /**
         * The first call creates the latest-snapshot link from the current event. Later calls
         * refresh it only if the pointer count matches, so a changed count keeps the older
         * snapshot until init recaptures.
         */
        @androidx.annotation.MainThread
        @androidx.annotation.NonNull
        public TransformDiff computeDiff(@androidx.annotation.NonNull TouchGesture touchGesture) {
            PointerHistory previous = this.previous;

            if(previous == null) {
                previous = new PointerHistory();
                previous.capture(touchGesture);
                this.previous = previous;
            } else {
                if (touchGesture.getPointerCount() == previous.getPointerCount()) {
                    previous.capture(touchGesture);
                }
            }

            // Centers and angles go through the gesture's matrix, so xDiff and yDiff are in mapped
            // space.
            scratchMatrix.set(getMatrixOf(touchGesture));
            final float[] currentCenter = this.getCenter();
            final float[] previousCenter = previous.getCenter();


            // Compares the latest span with the anchor span: anchor 100 and latest 150 give
            // spanDiff 50 and scale 1.5. getSpan returns at least 1, so the scale division never
            // divides by zero.
            final float spanDiff = previous.getSpan() - this.getSpan();
            final float anglediff = previous.angleOf(scratchMatrix) - this.angleOf(scratchMatrix);
            scratchMatrix.mapPoints(previousCenter);
            scratchMatrix.mapPoints(currentCenter);
            scratchMatrix.mapRadius(spanDiff);

            // Order is latest span, span change, scale; the reads below use these indices.
            float[] newValue = new float[]{previous.getSpan(), spanDiff, previous.getSpan() / getSpan()};

            // Outside single mode the triple is smoothed against the shared buffer: {100, 50, 1.5}
            // with new {100, 60, 1.6} becomes {100, 51, 1.51}. The first call after releaseHistory
            // returns the raw array, which becomes the buffer.
            if(!isSingle) {
                if (isSecondaryOf(touchGesture)) {
                    newValue = smoothPoint(newValue, sharedValuesB);
                    sharedValuesB = newValue;
                } else {
                    newValue = smoothPoint(newValue, sharedValuesA);
                    sharedValuesA = newValue;
                }
            }

            // NaN means there is no second position; otherwise the latest snapshot's first raw
            // pointer in single mode, or else its second pointer.
            float previousX = Float.NaN, previousY = Float.NaN;
            if(previous.pointPositions.length > 1) {
                final float[][] previousPointPositions = previous.pointPositions;
                if (previous.isSingle) {
                    previousX = previousPointPositions[0][0];
                    previousY = previousPointPositions[0][1];
                } else {
                    previousX = previousPointPositions[1][0];
                    previousY = previousPointPositions[1][1];
                }
            }

            final float previousDistance = newValue[0];
            final float distanceDiff = newValue[1];
            final float scale = newValue[2];

            final float previousCenterX = previousCenter[0];
            final float previousCenterY = previousCenter[1];
            final float currentCenterX = currentCenter[0];
            final float currentCenterY = currentCenter[1];

            // Arguments bind by position, so the mapped latest center lands in currentX/currentY,
            // the anchor center in startX/startY, and previousX/previousY in the fields of that
            // name.
            return TransformDiff.create(previousDistance, distanceDiff, anglediff, previousCenterX - currentCenterX,
                previousCenterY - currentCenterY, scale, previousCenterX, previousCenterY,
                    currentCenterX, currentCenterY, previousX, previousY);
        }

        /**
         * Degrees of the vector from the second position to the first after mapping, normalized to
         * [0, 360): (0,1) over (0,0) gives 90 and (0,-1) gives 270. Without exactly two positions
         * it returns 0; in single mode it measures from the point to the first pointer.
         */
        public float angleOf(Matrix matrix) {
            if (this.pointPositions.length == 2) {
                final float[] point1 = this.pointPositions[0];
                final float[] point2 = this.pointPositions[1];
                final float[] mid = new float[]{point1[0], point1[1], point2[0], point2[1]};

                matrix.mapPoints(mid);

                float degrees = (float) Math.toDegrees(Math.atan2(mid[1] - mid[3], mid[0] - mid[2]));
                if (degrees < 0) {
                    degrees += 360;
                }
                return degrees;
            }
            return 0;
        }

        /**
         * In single mode this returns the point. Two positions give their midpoint; any other
         * count uses the first position, so with three or more pointers only the first one counts.
         */
        public float[] getCenter() {
            if (isSingle) {
                return new float[]{this.pointPositions[1][0], this.pointPositions[1][1]};
            }
            if (this.pointPositions.length == 2) {
                final float[] point1 = this.pointPositions[0];
                final float[] point2 = this.pointPositions[1];

                return new float[]{(point1[0] + point2[0]) * 0.5f,
                        (point1[1] + point2[1]) * 0.5f};
            }
            final float[] point1 = this.pointPositions[0];
            return new float[]{point1[0], point1[1]};
        }

        /**
         * With exactly two positions, this is their distance, floored at 1; any other count gives
         * 1, so a one-finger touch keeps scale 1.
         */
        public float getSpan() {
            if (this.pointPositions.length == 2) {
                final float[] point1 = this.pointPositions[0];
                final float[] point2 = this.pointPositions[1];

                float x = point1[0] - point2[0];
                float y = point1[1] - point2[1];

                return Math.max((float) Math.sqrt(x * x +
                        y * y), 1);
            }
            return 1;
        }

        /**
         * The previous link is captured first, so afterwards both snapshots hold the current
         * event. With a point set, the array has two entries whatever the pointer count, and the
         * point replaces slot 1 after the raw pointers are copied.
         */
        public void capture(@androidx.annotation.NonNull TouchGesture touchGesture) {
            final PointerHistory previous = this.previous;
            if(previous != null) {
                previous.capture(touchGesture);
            }
            isSingle = touchGesture.hasPoint();
            pointPositions = new float[isSingle ? 2 : touchGesture.getPointerCount()][];
            for (int s = 0, sLen = Math.min(touchGesture.getPointerCount(), pointPositions.length); s < sLen; s+=1) {
                float[] pointPosition = pointPositions[s];
                if(pointPosition == null) {
                    pointPosition = pointPositions[s] = new float[2];
                }
                pointPosition[0] = getEventOf(touchGesture).getX(s);
                pointPosition[1] = getEventOf(touchGesture).getY(s);
            }
            if(isSingle) {
                pointPositions[1] = new float[]{getPointOf(touchGesture)[0], getPointOf(touchGesture)[1]};
            }
        }

        /**
         * Single mode reports one pointer though it stores two positions, matching a one-finger
         * event.
         */
        public int getPointerCount() {
            return isSingle ? 1 : pointPositions.length;
        }
    }

    /**
     * Pooled result of computeDiff holding the span, angle and center changes; callers recycle it
     * after reading.
     */
    public static class TransformDiff implements Recyclable {

        public static final int POOL_SIZE = 20;
        /**
         * Synchronized on this array; the volatile isRecycled flag keeps a diff from entering the
         * pool twice.
         */
        public static final TransformDiff[] pool = new TransformDiff[POOL_SIZE];
        public volatile boolean isRecycled = false;

        public float previousX, previousY, baseDistance, distanceDiff, angleDiff, xDiff, yDiff, scale, currentX, currentY, startX, startY;

        public Recyclable owner = null;

        /**
         * Assigns each argument to its field by position, so reuse overwrites every value.
         */
        public final TransformDiff init(float previousDistance, float distanceDiff, float angleDiff, float xDiff, float yDiff,
                                   float scale, float currentCenterX, float currentCenterY, float startX, float startY,
                                   float previousCenterX, float previousCenterY) {
            this.baseDistance = previousDistance;
            this.distanceDiff = distanceDiff;
            this.angleDiff = angleDiff;
            this.xDiff = xDiff;
            this.yDiff = yDiff;
            this.scale = scale;
            this.currentX = currentCenterX;
            this.currentY = currentCenterY;
            this.startX = startX;
            this.startY = startY;
            this.previousX = previousCenterX;
            this.previousY = previousCenterY;
            return this;
        }

        @Override
        public void recycle() {
            // Repeated calls do nothing; when all 20 slots are full, the diff is not kept.
            if(!isRecycled) {
                isRecycled = true;
                synchronized (pool) {
                    for (int i = 0; i < pool.length; i += 1) {
                        if (pool[i] == null) {
                            pool[i] = this;
                            return;
                        }
                    }
                }
            }
        }


        public static TransformDiff obtain(float previousDistance, float distanceDiff, float angleDiff,
                                            float xDiff, float yDiff, float scale, float currentCenterX,
                                            float currentCenterY, float startX, float startY,
                                            float previousCenterX, float previousCenterY) {
            // The same scan as TouchGesture.obtain: slots are cleared as they are read, entries
            // not flagged as recycled are dropped, and the flag is cleared before reuse.
            synchronized (pool) {
                for (int i = 0; i < pool.length; i+=1) {
                    TransformDiff touchGesture = pool[i];
                    if(touchGesture != null) {
                        pool[i] = null;
                        if(touchGesture.isRecycled) {
                            touchGesture.isRecycled = false;
                            return touchGesture.init(previousDistance, distanceDiff, angleDiff, xDiff, yDiff, scale,
                                    currentCenterX, currentCenterY, startX, startY, previousCenterX, previousCenterY);
                        }
                    }
                }
            }
            return new TransformDiff().init(previousDistance, distanceDiff, angleDiff, xDiff, yDiff, scale,
                    currentCenterX, currentCenterY, startX, startY, previousCenterX, previousCenterY);
        }


        /**
         * Writes the mapped center of the latest snapshot; point needs at least two elements.
         */
        public final void writePoint(float[] point) {
            point[0] = currentX;
            point[1] = currentY;
        }


        public static void writeTo(TransformDiff transformDiff, float[] point) {
            transformDiff.writePoint(point);
        }

        public static TransformDiff create(float previousDistance, float distanceDiff, float angleDiff, float xDiff, float yDiff,
                                           float scale, float currentCenterX, float currentCenterY, float startX, float startY,
                                           float previousCenterX, float previousCenterY) {
            return obtain(previousDistance, distanceDiff, angleDiff, xDiff, yDiff, scale,
                    currentCenterX, currentCenterY, startX, startY, previousCenterX, previousCenterY);
        }


        @Override
        public void reset() {

        }

        @Override
        public void setLinkedRecyclable(@androidx.annotation.Nullable Recyclable parent) {
            this.owner = parent;
        }

        @androidx.annotation.Nullable
        @Override
        public Recyclable getLinkedRecyclable() {
            return this.owner;
        }

        @Override
        public String toString() {
            return "TransformDiff{" + "isRecycled=" + isRecycled + ", distanceDiff=" + distanceDiff + ", angleDiff=" + angleDiff + ", xDiff=" + xDiff + ", yDiff=" + yDiff + ", scale=" + scale + ", currentX=" + currentX + ", currentY=" + currentY + ", startX=" + startX + ", startY=" + startY + '}';
        }

    }

}
