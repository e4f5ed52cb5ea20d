package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import app.geometry.RectUtils;

import meta.PublicApi;

import java.io.PrintWriter;

/**
 * Holds a rect in relative units plus the mapping to pixels: pixel = relative * scale + offset.
 * For reference Rect(100, 50, 300, 250), offsetX is 100 and scaleX is 200, so pixel x 150 maps to
 * relative 0.25.
 */
@SuppressWarnings("unused")
public class RelativeRectFast implements Parcelable {

    @PublicApi
    public double left, top, right, bottom;
    public double offsetX, offsetY, scaleX, scaleY;
    public double aspectRatio;

    {
        left = 0f;
        top = 0f;
        right = 0f;
        bottom = 0f;
        offsetX = 0f;
        offsetY = 0f;
        scaleX = 1f;
        scaleY = 1f;
        aspectRatio = 1;
    }

    /**
     * Fit a source size centered inside a target size, keeping the source aspect ratio.
     *
     * @param sourceWidth  the width of the source
     * @param sourceHeight the height of the source
     * @param targetWidth  the width of the target
     * @param targetHeight the height of the target
     * @return the fitted rect relative to the target
     */
    @PublicApi
    public static RelativeRectFast aspectFit(float sourceWidth, float sourceHeight, float targetWidth, float targetHeight) {
        // Any zero size returns the full unit rect with ratio 1, so the divisions below never see
        // a zero size.
        if (sourceWidth == 0 || sourceHeight == 0 || targetWidth == 0 || targetHeight == 0) {
            return new RelativeRectFast(0, 0, 1, 1, 1f);
        }

        double maskRectWidth = targetWidth;
        double maskRectHeight = targetHeight;
        double sourceRectWidth = sourceWidth;
        double sourceRectHeight = sourceHeight;

        // Zoom factors per axis; the smaller one makes the source fit inside the target.
        double xZoom = maskRectWidth / sourceRectWidth;
        double yZoom = maskRectHeight / sourceRectHeight;

        if (sourceRectWidth != 0 || sourceRectHeight != 0) {
            // A smaller or equal xZoom means width limits the fit, so the source is scaled to the
            // target width. Source 400x200 into target 300x300 gives xZoom 0.75 and yZoom 1.5, so
            // the source becomes 300x150.
            if (xZoom <= yZoom) {
                sourceRectHeight = sourceRectHeight * maskRectWidth / sourceRectWidth;
                sourceRectWidth = maskRectWidth;
            } else {
                sourceRectWidth = sourceRectWidth * maskRectHeight / sourceRectHeight;
                sourceRectHeight = maskRectHeight;
            }
        }

        double offsetX = 0;
        double offsetY = 0;
        // One side was just assigned the exact target size, so an exact comparison finds the axis
        // that has free space. In the example, offsetY is (300 - 150) / 2 = 75.
        if (sourceRectWidth == maskRectWidth) {
            offsetY = (maskRectHeight - sourceRectHeight) / 2;
        } else if (sourceRectHeight == maskRectHeight) {
            offsetX = (maskRectWidth - sourceRectWidth) / 2;
        } else {
            offsetX = (maskRectWidth - sourceRectWidth) / 2;
            offsetY = (maskRectHeight - sourceRectHeight) / 2;
        }

        // Edges are fractions of the target, and the ratio is the target's. The example yields (0,
        // 0.25, 1, 0.75) with aspectRatio 1.
        return new RelativeRectFast(offsetX / maskRectWidth,
                offsetY / maskRectHeight,
                (offsetX + sourceRectWidth) / maskRectWidth,
                (offsetY + sourceRectHeight) / maskRectHeight,
                maskRectWidth / maskRectHeight
        );
    }

    /* Parcel part */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nine boxed doubles. This order must match the read order in the Parcel constructor,
     * or the fields are swapped when restored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(left);
        dest.writeSerializable(top);
        dest.writeSerializable(right);
        dest.writeSerializable(bottom);
        dest.writeSerializable(offsetX);
        dest.writeSerializable(offsetY);
        dest.writeSerializable(scaleX);
        dest.writeSerializable(scaleY);
        dest.writeSerializable(aspectRatio);
    }

    public static final Parcelable.Creator<RelativeRectFast> CREATOR = new Parcelable.Creator<RelativeRectFast>() {
        @Override
        public RelativeRectFast createFromParcel(Parcel in) {
            return new RelativeRectFast(in);
        }

        @Override
        public RelativeRectFast[] newArray(int size) {
            return new RelativeRectFast[size];
        }
    };

    /**
     * Reads in the same order as writeToParcel. The cast unboxes each Double.
     */
    public RelativeRectFast(Parcel in) {
        left = (double) in.readSerializable();
        top = (double) in.readSerializable();
        right = (double) in.readSerializable();
        bottom = (double) in.readSerializable();
        offsetX = (double) in.readSerializable();
        offsetY = (double) in.readSerializable();
        scaleX = (double) in.readSerializable();
        scaleY = (double) in.readSerializable();
        aspectRatio = (double) in.readSerializable();
    }

    /* Constructors */
    // Empty / do nothing
    public RelativeRectFast() {
    }

    /**
     * Create a new relative rect instance from the given edges.
     *
     * @param left        the left edge
     * @param top         the top edge
     * @param right       the right edge
     * @param bottom      the bottom edge
     * @param aspectRatio the aspect ratio
     */
    public RelativeRectFast(@PublicApi double left, @PublicApi double top,
                            @PublicApi double right, @PublicApi double bottom, @PublicApi double aspectRatio) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.aspectRatio = aspectRatio;
    }

    /**
     * Copies only the edges and aspectRatio. Offsets and scales keep their identity defaults. A
     * null source gives the zero rect.
     */
    public RelativeRectFast(RelativeRectFast source) {
        if (source == null) {
            clear();
        } else {
            top = source.top;
            left = source.left;
            right = source.right;
            bottom = source.bottom;

            this.aspectRatio = source.aspectRatio;
        }
    }

    /**
     * The reference must be set first because fromPixelX/Y read offset and scale. A null rect
     * clears the edges but keeps the reference.
     */
    public RelativeRectFast(Rect referenceRect, Rect rect) {
        this.setReferenceRect(referenceRect);

        if (rect == null) {
            clear();
        } else {
            left = fromPixelX(rect.left);
            top = fromPixelY(rect.top);
            right = fromPixelX(rect.right);
            bottom = fromPixelY(rect.bottom);
        }
    }

    public RelativeRectFast(Rect referenceRect, RectF rect) {
        this.setReferenceRect(referenceRect);

        if (rect == null) {
            clear();
        } else {
            left = fromPixelX(rect.left);
            top = fromPixelY(rect.top);
            right = fromPixelX(rect.right);
            bottom = fromPixelY(rect.bottom);
        }
    }

    public RelativeRectFast(RectF referenceRect, Rect rect) {
        this.setReferenceRectF(referenceRect);

        if (rect == null) {
            clear();
        } else {
            left = fromPixelX(rect.left);
            top = fromPixelY(rect.top);
            right = fromPixelX(rect.right);
            bottom = fromPixelY(rect.bottom);
        }
    }

    public RelativeRectFast(RectF referenceRect, RectF rect) {
        this.setReferenceRectF(referenceRect);

        if (rect == null) {
            clear();
        } else {
            left = fromPixelX(rect.left);
            top = fromPixelY(rect.top);
            right = fromPixelX(rect.right);
            bottom = fromPixelY(rect.bottom);
        }
    }

    /**
     * The reference is set before converting for the same reason as in the other constructors.
     */
    public RelativeRectFast(@PublicApi Rect referenceRect, float left, float top, float right, float bottom) {
        this.setReferenceRect(referenceRect);

        this.left = fromPixelX(left);
        this.top = fromPixelY(top);
        this.right = fromPixelX(right);
        this.bottom = fromPixelY(bottom);
    }

    public RelativeRectFast(@PublicApi RectF referenceRect, float left, float top, float right, float bottom) {
        this.setReferenceRectF(referenceRect);

        this.left = fromPixelX(left);
        this.top = fromPixelY(top);
        this.right = fromPixelX(right);
        this.bottom = fromPixelY(bottom);
    }

    /* update methods */

    /**
     * Sets the rect to (0,0,0,0).
     */
    public void clear() {
        // Offset, scale and aspectRatio are left untouched.
        left = top = right = bottom = 0;
    }

    public void set(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Copies edges only, and a null source throws NullPointerException.
     */
    public void copyFrom(RelativeRectFast source) {
        top = source.top;
        left = source.left;
        right = source.right;
        bottom = source.bottom;
    }

    /**
     * If r is rejected by setReferenceRect, the previous mapping is used for the conversion.
     */
    public void setInRect(Rect r, float left, float top, float right, float bottom) {
        setReferenceRect(r);

        this.left = fromPixelX(left);
        this.top = fromPixelY(top);
        this.right = fromPixelX(right);
        this.bottom = fromPixelY(bottom);
    }

    /**
     * A null subRect throws NullPointerException.
     */
    public void setInRect(Rect r, Rect subRect) {
        setInRect(r, subRect.left, subRect.top, subRect.right, subRect.bottom);
    }

    public void setInRect(Rect r, RectF subRect) {
        setInRect(r, subRect.left, subRect.top, subRect.right, subRect.bottom);
    }

    public void setInRectF(RectF r, float left, float top, float right, float bottom) {
        setReferenceRectF(r);

        this.left = fromPixelX(left);
        this.top = fromPixelY(top);
        this.right = fromPixelX(right);
        this.bottom = fromPixelY(bottom);
    }

    public void setInRectF(RectF r, Rect subRect) {
        setInRectF(r, subRect.left, subRect.top, subRect.right, subRect.bottom);
    }

    public void setInRectF(RectF r, RectF subRect) {
        setInRectF(r, subRect.left, subRect.top, subRect.right, subRect.bottom);
    }

    /**
     * Set the float rectangle to the intersection of a and b
     *
     * @param a The first rectangle being testing fo intersection
     * @param b The second rectangle being testing fo intersection
     * @return true if the two rectangles' intersection is nonempty
     */
    public boolean setToIntersection(RelativeRectFast a, RelativeRectFast b) {
        // Comparisons are strict, so rects that only share an edge do not intersect. When this
        // returns false, this rect stays unchanged.
        if (a.left < b.right && b.left < a.right && a.top < b.bottom && b.top < a.bottom) {
            left = Math.max(a.left, b.left);
            top = Math.max(a.top, b.top);
            right = Math.min(a.right, b.right);
            bottom = Math.min(a.bottom, b.bottom);

            return true;
        }
        return false;
    }

    /**
     * Set the reference offset and size. Ignored unless both sizes are positive.
     *
     * @param offsetX        the reference offset in X
     * @param offsetY        the reference offset in Y
     * @param maskRectWidth  the reference width
     * @param maskRectHeight the reference height
     */
    public void setOffsetAndSize(double offsetX, double offsetY, double maskRectWidth, double maskRectHeight) {
        // A non-positive width or height leaves every reference field unchanged.
        if (maskRectWidth > 0 && maskRectHeight > 0) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;

            this.scaleX = maskRectWidth == 0 ? 1 : maskRectWidth;
            this.scaleY = maskRectHeight == 0 ? 1 : maskRectHeight;
            // Width over height, for example 1920 x 1080 gives about 1.778.
            this.aspectRatio = maskRectWidth / maskRectHeight;
        }
    }

    /**
     * Set the reference rect. Ignored if it is null or has no positive size.
     *
     * @param referenceRect the reference rect
     */
    public void setReferenceRect(Rect referenceRect) {
        // Requires positive width and height; otherwise the previous offset, scale and ratio
        // remain.
        if (referenceRect != null && referenceRect.width() > 0 && referenceRect.height() > 0) {
            this.offsetX = referenceRect.left;
            this.offsetY = referenceRect.top;

            this.scaleX = referenceRect.width() == 0 ? 1 : referenceRect.width();
            this.scaleY = referenceRect.height() == 0 ? 1 : referenceRect.height();
            // The cast avoids integer division, where 1920 / 1080 would give 1.
            this.aspectRatio = referenceRect.width() / (double) referenceRect.height();
        }
    }

    public void setReferenceRectF(RectF referenceRect) {
        // Accepts any non-null RectF, including a zero-sized one. A zero width or height maps to
        // scale 1 and ratio 1, so fromPixelX/Y never divide by zero.
        if (referenceRect != null) {
            this.offsetX = referenceRect.left;
            this.offsetY = referenceRect.top;

            this.scaleX = referenceRect.width() == 0 ? 1 : referenceRect.width();
            this.scaleY = referenceRect.height() == 0 ? 1 : referenceRect.height();
            this.aspectRatio = referenceRect.height() == 0 ? 1 : referenceRect.width() / (double) referenceRect.height();
        }
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * Swap the top and the bottom of the rect-
     */
    public void flipVertical() {
        // The local variable shadows the field, hence this.top on the right side.
        double top = bottom;
        bottom = this.top;
        this.top = top;
    }

    /**
     * Swap the left and the right of the rect-
     */
    public void flipHorizontal() {
        double left = right;
        right = this.left;
        this.left = left;
    }

    /**
     * Mirror the rect vertically at the relative center 0.5.
     */
    public void mirrorVertical() {
        // newBottom is taken from the old top before top is overwritten. Reflecting swaps the
        // roles of the edges, so top stays above bottom. For top 0.2 and bottom 0.6 the result is
        // top 0.4 and bottom 0.8.
        double newBottom = reflect(this.top, 0.5f);
        this.top = reflect(bottom, 0.5f);
        bottom = newBottom;
    }

    /**
     * Scale the rectangle coordinates by the factor.
     *
     * @param factor The factor by which to scale the rectangle's coordinates
     */
    public void scale(double factor) {
        // Scales about the origin, not the center: (0.2, 0.2, 0.4, 0.4) times 2 gives (0.4, 0.4,
        // 0.8, 0.8).
        top *= factor;
        left *= factor;
        right *= factor;
        bottom *= factor;
    }

    /**
     * Scale the rectangle by the factor, computed from its center and half size.
     *
     * @param scaleX The factor by which to scale the rectangle
     */
    public void scaleFromCenter(double scaleX) {
        double centerX = getCenterX();
        double centerY = getCenterY();
        double halfW = getWidth() / 2;
        double halfH = getHeight() / 2;

        left = centerX - halfW * scaleX;
        top = centerY - halfH * scaleX;
        right = centerX + halfW * scaleX;
        bottom = centerY + halfH * scaleX;
    }

    /**
     * Reflect a value at the given center.
     *
     * @param value  value to reflect
     * @param center center of the reflection
     * @return reflected value
     */
    public final double reflect(double value, double center) {
        // 2 * center - value, so 0.3 reflected at 0.5 gives 0.7.
        return center * 2 - value;
    }

    //***************************** general methods **************************//

    /**
     * Return whether the rectangle is empty, i.e. left >= right or top >= bottom.
     */
    public final boolean isEmpty() {
        // A zero width or height counts as empty.
        return left >= right || top >= bottom;
    }

    /**
     * @return the rectangle's width. This does not check for a valid rectangle
     * (i.e. left <= right) so the result may be negative.
     */
    public final double getWidth() {
        return right - left;
    }

    /**
     * The parameter shadows the field scaleX. A zero argument gives infinity or NaN under double
     * rules.
     */
    public double divideAspectRatio(double scaleX) {
        return aspectRatio / scaleX;
    }

    /**
     * @return the rectangle's height. This does not check for a valid rectangle
     * (i.e. top <= bottom) so the result may be negative.
     */
    public final double getHeight() {
        return bottom - top;
    }

    /**
     * @return the horizontal center of the rectangle. This does not check for
     * a valid rectangle (i.e. left <= right)
     */
    public final double getCenterX() {
        return (left + right) / 2;
    }

    /**
     * @return the vertical center of the rectangle. This does not check for
     * a valid rectangle (i.e. top <= bottom)
     */
    public final double getCenterY() {
        return (top + bottom) / 2;
    }

    /**
     * Returns true if (x,y) is inside the rectangle. The left and top are
     * considered to be inside, while the right and bottom are not.
     *
     * @param x The X coordinate of the point being tested for containment
     * @param y The Y coordinate of the point being tested for containment
     */
    public boolean containsPoint(double x, double y) {
        // Half-open: left and top are inside, right and bottom are outside. An empty rect contains
        // no point.
        return !isEmpty() && x >= left &&
                x < right && y >= top && y < bottom;
    }

    public boolean contains(double left, double top, double right, double bottom) {
        // All edges are inclusive, so a rect contains itself. An empty rect contains nothing.
        return !isEmpty() && this.left <= left && this.top <= top &&
                this.right >= right && this.bottom >= bottom;
    }

    public boolean contains(RelativeRectFast r) {
        return contains(r.left, r.top, r.right, r.bottom);
    }

    /**
     * @return {@code true} if r0 and r1 intersect
     */
    public static boolean overlaps(RelativeRectFast r0, RelativeRectFast r1) {
        // Strict comparisons, so sharing an edge is not an overlap.
        return r0.left < r1.right && r1.left < r0.right &&
                r0.top < r1.bottom && r1.top < r0.bottom;
    }

    /**
     * @return whether this rect intersects the specified rectangle
     */
    public boolean overlapsRect(double left, double top, double right, double bottom) {
        return this.left < right && left < this.right
                && this.top < bottom && top < this.bottom;
    }

    //*************************************************************************//

    /**
     * Update this Rect to enclose itself and the specified rectangle. If the
     * specified rectangle is empty, nothing is done. If this rectangle is empty
     * it is set to the specified rectangle.
     *
     * @param r The rectangle being unioned with this rectangle
     */
    public void unionWith(RelativeRectFast r) {
        unionWithCoords(r.left, r.top, r.right, r.bottom);
    }

    /**
     * Update this Rect to enclose itself and the described rectangle. If the
     * described rectangle is empty, nothing is done. If this rectangle is empty
     * it is set to the described rectangle.
     *
     * @param left   The X coordinate of the left edge
     * @param top    The Y coordinate of the top edge
     * @param right  The X coordinate of the right edge
     * @param bottom The Y coordinate of the bottom edge
     */
    public void unionWithCoords(double left, double top,
                                double right, double bottom) {
        // An empty argument is ignored, and an empty this is replaced outright instead of being
        // grown.
        if (left < right && top < bottom) {
            if (this.left >= this.right || this.top >= this.bottom) {
                this.left = left;
                this.top = top;
                this.right = right;
                this.bottom = bottom;
            } else {
                if (this.left > left) this.left = left;
                if (this.top > top) this.top = top;
                if (this.right < right) this.right = right;
                if (this.bottom < bottom) this.bottom = bottom;
            }
        }
    }

    /**
     * Update this Rect to be the intersection with the specified rectangle.
     * If they do not intersect, this rectangle is left unchanged.
     *
     * @param r The rectangle being intersected with this rectangle.
     * @return true if the rectangles intersect
     */
    public boolean intersectWith(RelativeRectFast r) {
        return intersectWithCoords(r.left, r.top, r.right, r.bottom);
    }

    /**
     * Update this Rect to be the intersection with the described rectangle.
     * If they do not intersect, this rectangle is left unchanged.
     *
     * @param left   The X coordinate of the left edge
     * @param top    The Y coordinate of the top edge
     * @param right  The X coordinate of the right edge
     * @param bottom The Y coordinate of the bottom edge
     * @return true if the rectangles intersect
     */
    public boolean intersectWithCoords(double left, double top,
                                       double right, double bottom) {
        // On no intersection this returns false and leaves this rect unchanged.
        if (this.left < right && left < this.right && this.top < bottom && top < this.bottom) {
            if (this.left < left) {
                this.left = left;
            }
            if (this.top < top) {
                this.top = top;
            }
            if (this.right > right) {
                this.right = right;
            }
            if (this.bottom > bottom) {
                this.bottom = bottom;
            }
            return true;
        }
        return false;
    }

    /**
     * Translate the rectangle, by moving it offsetX in X and offsetY in Y.
     *
     * @param deltaX The amount by which to translate the rectangle in X
     * @param deltaY The amount by which to translate the rectangle in Y
     */
    public void translate(double deltaX, double deltaY) {
        left += deltaX;
        top += deltaY;
        right += deltaX;
        bottom += deltaY;
    }

    /**
     * Inset the sides of the rect. Positive values shrink the rect,
     * negative values expand it.
     *
     * @param deltaX delta in X
     * @param deltaY delta in Y
     */
    public void inset(double deltaX, double deltaY) {
        // Each side moves by the delta, so the width changes by twice deltaX: 0.1..0.9 inset by
        // 0.1 becomes 0.2..0.8.
        left += deltaX;
        top += deltaY;
        right -= deltaX;
        bottom -= deltaY;
    }

    /**
     * Clamp this rect to the given edges.
     *
     * @param left     limit for the left edge
     * @param top      limit for the top edge
     * @param right    limit for the right edge
     * @param bottom   limit for the bottom edge
     * @param edgeSafe edgeSafe
     */
    public void expandTo(double left, double top, double right, double bottom, boolean edgeSafe) {
        if (edgeSafe) {
            new RelativeRectFast(left, top, right, bottom, aspectRatio).getWidth();
            getWidth();
        }
        this.top = Math.max(top, this.top);
        this.left = Math.max(left, this.left);
        this.right = Math.min(right, this.right);
        this.bottom = Math.min(bottom, this.bottom);
    }

    public void expandToCoords(double left, double top, double right, double bottom) {
        expandTo(left, top, right, bottom, true);
    }

    @PublicApi
    public double getLeft() {
        return left;
    }

    @PublicApi
    public double getTop() {
        return top;
    }

    @PublicApi
    public double getRight() {
        return right;
    }

    @PublicApi
    public double getBottom() {
        return bottom;
    }

    /**
     * right and bottom are shifted before left and top change, because they use the old values.
     * The size is kept.
     */
    public void moveTo(double newX, double newY) {
        right += newX - left;
        bottom += newY - top;
        left = newX;
        top = newY;
    }

    /* Pixel helper */
    public final double toPixelX(double relLeft) {
        // Inverse of fromPixelX for the current reference.
        return relLeft * scaleX + offsetX;
    }

    public final double toPixelY(double relTop) {
        return relTop * scaleY + offsetY;
    }

    /**
     * Takes a float, so double arguments must be cast and lose precision.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    public final double fromPixelX(float relLeft) {
        return (relLeft - offsetX) / scaleX;
    }

    public final float toPixelXFloat(double relLeft) {
        return (float) toPixelX(relLeft);
    }

    public final float toPixelYFloat(double relTop) {
        return (float) toPixelY(relTop);
    }

    public final double fromPixelY(float relTop) {
        return (relTop - offsetY) / scaleY;
    }

    /**
     * Replaces this object's reference with r as a side effect. A null r keeps the previous
     * mapping.
     */
    public RectF toRectF(RectF r) {
        setReferenceRectF(r);
        return new RectF(
                toPixelXFloat(left),
                toPixelYFloat(top),
                toPixelXFloat(right),
                toPixelYFloat(bottom)
        );
    }

    public RectF toRectF(Rect r) {
        setReferenceRect(r);
        return new RectF(
                toPixelXFloat(left),
                toPixelYFloat(top),
                toPixelXFloat(right),
                toPixelYFloat(bottom)
        );
    }

    /**
     * Make multi rect out off direct coordinates.
     *
     * @return multi rect
     */
    public MultiRect toMultiRectFromMulti(MultiRect r) {
        setReferenceRectF(r);
        return MultiRect.obtainRect(
                toPixelXFloat(left),
                toPixelYFloat(top),
                toPixelXFloat(right),
                toPixelYFloat(bottom)
        );
    }

    /**
     * Make multi rect out off direct coordinates.
     *
     * @return multi rect
     */
    public MultiRect toMultiRectFromRect(Rect r) {
        setReferenceRect(r);
        return MultiRect.obtainRect(
                toPixelXFloat(left),
                toPixelYFloat(top),
                toPixelXFloat(right),
                toPixelYFloat(bottom)
        );
    }

    /**
     * Make multi rect out off direct coordinates.
     *
     * @return multi rect
     */
    public MultiRect toMultiRectFromSize(int x, int y, int w, int h) {
        setOffsetAndSize(0, 0, w, h);
        return MultiRect.obtainRect(
                toPixelXFloat(left),
                toPixelYFloat(top),
                toPixelXFloat(right),
                toPixelYFloat(bottom)
        );
    }

    /**
     * Create a rect out off direct coordinates.
     *
     * @return multi rect
     */
    public MultiRect toMultiRectScaled(double x, double y, double width, double height) {
        setOffsetAndSize(0, 0, width, height);
        return MultiRect.obtainRect(
                toPixelXFloat(left),
                toPixelYFloat(top),
                toPixelXFloat(right),
                toPixelYFloat(bottom)
        );
    }

    public Rect toScaledRect(Rect rect) {
        setReferenceRect(rect);
        // Math.round returns a long, and the int cast truncates values outside the int range. With
        // left 0.25, scaleX 200 and offsetX 100, l is 150.
        int l = (int) (double) Math.round(left * scaleX + offsetX);
        int t = (int) (double) Math.round(top * scaleY + offsetY);
        int r = (int) (double) Math.round(right * scaleX + offsetX);
        int b = (int) (double) Math.round(bottom * scaleY + offsetY);
        return RectUtils.create(l, t, r, b);
    }

    public Rect toScaledRect(RectF rect) {
        setReferenceRectF(rect);
        int l = (int) (double) Math.round(left * scaleX + offsetX);
        int t = (int) (double) Math.round(top * scaleY + offsetY);
        int r = (int) (double) Math.round(right * scaleX + offsetX);
        int b = (int) (double) Math.round(bottom * scaleY + offsetY);
        return RectUtils.create(l, t, r, b);
    }

    public Rect toPixelRect(Rect reference) {
        setReferenceRect(reference);
        int l = (int) Math.round(toPixelX(left));
        int t = (int) Math.round(toPixelY(top));
        int r = (int) Math.round(toPixelX(right));
        int b = (int) Math.round(toPixelY(bottom));
        return RectUtils.create(l, t, r, b);
    }

    public Rect toPixelRect(RectF reference) {
        setReferenceRectF(reference);
        int l = (int) Math.round(toPixelX(left));
        int t = (int) Math.round(toPixelY(top));
        int r = (int) Math.round(toPixelX(right));
        int b = (int) Math.round(toPixelY(bottom));
        return RectUtils.create(l, t, r, b);
    }

    /**
     * Uses a fresh builder on each call.
     */
    public String format() {
        return formatInto(new StringBuilder(32));
    }

    /**
     * Clears sb first, so any earlier content is lost.
     */
    public String formatInto(StringBuilder sb) {
        sb.setLength(0);
        sb.append('[');
        sb.append(left);
        sb.append(',');
        sb.append(top);
        sb.append("][");
        sb.append(right);
        sb.append(',');
        sb.append(bottom);
        sb.append(']');

        return sb.toString();
    }

    public void print(PrintWriter writer) {
        writer.print('[');
        writer.print(left);
        writer.print(',');
        writer.print(top);
        writer.print("][");
        writer.print(right);
        writer.print(',');
        writer.print(bottom);
        writer.print(']');
    }

    /**
     * Set the target to this rect in pixel coordinates of the reference rect.
     *
     * @param target    the multi rect to fill
     * @param reference the reference rect
     * @return the filled target
     */
    public MultiRect fillMultiRect(MultiRect target, Rect reference) {
        // Fills the given target instead of allocating. The reference is replaced only if it
        // passes setReferenceRect.
        setReferenceRect(reference);

        target.set(
                toPixelXFloat(left),
                toPixelYFloat(top),
                toPixelXFloat(right),
                toPixelYFloat(bottom)
        );

        return target;
    }

    /*
        debugging helper
     */
    @Override
    public String toString() {
        String sb = "RelativeRect(" +
                left +
                ", " + top +
                ", " + right +
                ", " + bottom + ")";
        return sb;
    }

    /**
     * Express this rect relative to the bounds of r.
     */
    public RelativeRectFast relativeTo(RelativeRectFast r) {
        // With r = (0.2, 0.2, 0.6, 0.6) and this = (0.3, 0.4, 0.5, 0.6), the result is (0.25, 0.5,
        // 0.75, 1.0).
        double width = r.getWidth();
        double sx = r.left;

        double height = r.getHeight();
        double sy = r.top;

        // A zero width or height in r returns the zero rect with ratio 1, avoiding division by
        // zero.
        if (width == 0 || height == 0) {
            return new RelativeRectFast(0f, 0f, 0f, 0f, 1f);
        }

        // aspectRatio is divided by r's own width-to-height ratio.
        return new RelativeRectFast(
                (left - sx) / width,
                (top - sy) / height,
                (right - sx) / width,
                (bottom - sy) / height,
                aspectRatio / (r.getWidth() / r.getHeight())
        );
    }

    public void normalize() {
        double left, top;

        if (this.left > right) {
            // swap left and right
            left = right;
            right = this.left;
        } else {
            left = this.left;
        }

        if (this.top > bottom) {
            // swap top and bottom
            top = bottom;
            bottom = this.top;
        } else {
            top = this.top;
        }

        this.left = left;
        this.top = top;
    }

    /**
     * Update relative rect so that it also surrounds the given point
     *
     * @param x X coordinate of the point
     * @param y Y coordinate of the point
     */
    public void includePoint(double x, double y) {
        // The else-if assumes left <= right and top <= bottom. A point already inside leaves the
        // rect unchanged.
        if (x < left) {
            left = x;
        } else if (x > right) {
            right = x;
        }

        if (y < top) {
            top = y;
        } else if (y > bottom) {
            bottom = y;
        }
    }

    /**
     * @param o to compare
     * @return true if this and o was equal
     */
    public boolean isApproxEqual(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RelativeRectFast that = (RelativeRectFast) o;

        // Each edge may differ by up to 0.001 inclusive, and reference fields are ignored. This
        // relation is not transitive and does not match equals or hashCode.
        return Math.abs(that.left - left) <= 0.001f
                && Math.abs(that.top - top) <= 0.001f
                && Math.abs(that.right - right) <= 0.001f
                && Math.abs(that.bottom - bottom) <= 0.001f;
    }

    public boolean isApproxEqualTo(double l, double t, double r, double b) {
        return Math.abs(l - left) <= 0.001f
                && Math.abs(t - top) <= 0.001f
                && Math.abs(r - right) <= 0.001f
                && Math.abs(b - bottom) <= 0.001f;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RelativeRectFast that = (RelativeRectFast) o;

        // Compares only the edges. Double.compare treats NaN as equal to NaN and 0.0 as different
        // from -0.0, which matches hashCode.
        if (Double.compare(that.left, left) != 0) return false;
        if (Double.compare(that.top, top) != 0) return false;
        if (Double.compare(that.right, right) != 0) return false;
        return Double.compare(that.bottom, bottom) == 0;
    }

    @Override
    public int hashCode() {
        long temp;
        // Each edge is folded like Double.hashCode, consistent with equals, which compares only
        // edges.
        temp = Double.doubleToLongBits(left);
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(top);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(right);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(bottom);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    public double getAspectRatio() {
        return aspectRatio;
    }
}
