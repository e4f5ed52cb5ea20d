/*
 * Container whose children slide up and down together as a bottom sheet that can be dragged open
 * or closed. translationY is overridden: the container keeps the offset in its own field and
 * applies it to every child, not to itself. ObjectAnimator animates the "translationY" property
 * between the open position (0) and the closed position (container height minus content height).
 * Touches that start inside the content band start a drag, and releasing animates to one end.
 * contentView must be found through onViewAdded before getDragRange is called.
 */
package ly.img.android.pesdk.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.layout.TouchGesture;

import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIRelativeContainer;

import app.resources.ResourceIds;

public class DraggableExpandView extends ImgLyUIRelativeContainer {

    /**
     * Used only as a dp margin around the content in getDragRange. For example, at density 2
     * touches up to 20 px above or below the content still start a drag.
     */
    public static final int ANIMATION_DURATION_UNUSED = 10;
    public View contentView;
    public float dragStartTranslationY = 0;
    public Animator animator = null;
    public float translationY = 0;
    public boolean dragging = false;

    public DraggableExpandView(Context context) {
        this(context, null);
    }

    public DraggableExpandView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableExpandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void expand() {
        // Cancels a running animation so two animators never drive the offset at once.
        if (animator != null) {
            animator.cancel();
        }
        AnimatorSet anim = new AnimatorSet();
        anim.playTogether(ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), getOpenPos()));
        anim.setDuration(400);
        animator = anim;
        anim.start();
    }

    public void collapse() {
        animateClose(false);
    }

    private float getClosePos() {
        // Shifts the content down so that only its top sits at the container's bottom. For
        // example, 800 - 300 = 500.
        return getMeasuredHeight() - (contentView != null ? contentView.getMeasuredHeight() : 0);
    }

    private float getOpenPos() {
        return 0;
    }

    /**
     * @see #getDragRange()
     */
    @Deprecated
    public float[] getDragRangeLegacy() {
        return getDragRange();
    }

    public float[] getDragRange() {
        return new float[]{translationY + contentView.getTop() - (density * ANIMATION_DURATION_UNUSED), translationY + contentView.getBottom() + (density * ANIMATION_DURATION_UNUSED)};
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        TouchGesture gesture = TouchGesture.obtainDefault(me);

        // A dirty gesture is the drag start. Touches outside the content band go to super and
        // clear the dragging flag.
        if (gesture.isDirty()) {
            float[] point = gesture.getMappedPointer(0);
            float[] range = getDragRange();
            if (point[1] < range[0] || point[1] > range[1]) {
                dragging = false;
                return super.onTouchEvent(me);
            }

            dragging = true;
            dragStartTranslationY = getTranslationY();

            return true;
        } else if (gesture.isActionUp()) {
            dragging = false;
            // The target comes from the offset at touch start, not at release. With height 800, a
            // drag that began at 500 expands and one that began at 0 collapses.
            if (dragStartTranslationY > getMeasuredHeight() / 2) {
                expand();
            } else {
                collapse();
            }
            return true;
        } else if (dragging) {
            TouchGesture.TransformDiff diff = gesture.obtainDiff();
            // The new offset is the start offset plus the vertical finger distance, clamped to the
            // range 0 to closePos.
            float drag = (dragStartTranslationY + diff.yDiff);
            diff.recycle();
            drag = Math.max(getOpenPos(), drag);
            drag = Math.min(getClosePos(), drag);
            setTranslationY(drag);

            return true;
        }

        gesture.recycle();
        return super.onTouchEvent(me);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);

        // Keeps looking up draggableContent as each child is added, until the view is found.
        if (contentView == null) {
            contentView = findViewById(ResourceIds.Id.draggableContent);
        }
    }

    @Override
    public float getTranslationY() {
        return translationY;
    }

    @Override
    public void setTranslationY(float translationY) {
        // Children are translated individually; the container itself stays in place.
        this.translationY = translationY;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.setTranslationY(translationY);
        }
    }

    public void animateClose(boolean immediately) {
        if (animator != null) {
            animator.cancel();
        }

        AnimatorSet anim = new AnimatorSet();
        anim.playTogether(ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), getClosePos()));
        // Immediate closes still animate, but over 10 ms instead of 400.
        anim.setDuration(immediately ? 10 : 400);
        animator = anim;
        anim.start();
    }
}
