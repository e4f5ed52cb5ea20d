/*
 * Names the eight handles of a rect, its four corners and four side midpoints, and maps each
 * handle to its opposite handle and to its coordinates on a given RectF.
 */
package types;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

/** A corner or a side of a rect; a side stands for its middle point. */
public enum Edge {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_RIGHT,
    BOTTOM_LEFT,
    TOP,
    LEFT,
    RIGHT,
    BOTTOM;

    /** The opposite edge, which stays in place while this one is moved. */
    @NonNull
    public Edge anchor() {
        // Corners pair diagonally and sides pair with the side across; BOTTOM falls to the default
        // and gives TOP.
        switch (this) {
            case TOP_LEFT:
                return BOTTOM_RIGHT;
            case TOP_RIGHT:
                return BOTTOM_LEFT;
            case BOTTOM_RIGHT:
                return TOP_LEFT;
            case BOTTOM_LEFT:
                return TOP_RIGHT;
            case TOP:
                return BOTTOM;
            case LEFT:
                return RIGHT;
            case RIGHT:
                return LEFT;
            default:
                return TOP;
        }
    }

    /**
     * TOP and BOTTOM fall to the default and take the horizontal center; for the rect 0, 0, 100,
     * 50, TOP gives x 50 and y 0.
     */
    public float getX(@NonNull RectF rect) {
        switch (this) {
            case TOP_LEFT:
            case BOTTOM_LEFT:
            case LEFT:
                return rect.left;
            case TOP_RIGHT:
            case BOTTOM_RIGHT:
            case RIGHT:
                return rect.right;
            default:
                return rect.centerX();
        }
    }

    /**
     * LEFT and RIGHT fall to the default and take the vertical center, so RIGHT on that same rect
     * gives y 25.
     */
    public float getY(@NonNull RectF rect) {
        switch (this) {
            case TOP_LEFT:
            case TOP_RIGHT:
            case TOP:
                return rect.top;
            case BOTTOM_LEFT:
            case BOTTOM_RIGHT:
            case BOTTOM:
                return rect.bottom;
            default:
                return rect.centerY();
        }
    }

    @Size(2)
    @NonNull
    public float[] getPoint(@NonNull RectF rect) {
        return new float[]{getX(rect), getY(rect)};
    }
}
