/*
 * Layout that starts hidden and shows or hides itself by animating its height with a bouncing
 * curve. expand measures the natural height, starts at 1 px and grows to it, then switches to
 * WRAP_CONTENT. collapse shrinks from the last measured height and finally sets the view GONE.
 * Every animation step writes the layout params' height and requests layout on the whole subtree.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class ExpandableView extends RelativeLayout {

    public static final int ANIMATION_DURATION = 500;

    public ExpandableView(Context context) {
        this(context, null);
    }

    public ExpandableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
        // Posted because setHeight reads the layout params, which the parent has not yet assigned
        // while the constructor runs.
        post(new Runnable() {
            @Override
            public void run() {
                setHeight(1);
            }
        });
    }

    public void expand() {

        //set Visible
        final int widthSpec = getParent() instanceof View
                ? View.MeasureSpec.makeMeasureSpec(((View) getParent()).getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targtetHeight = getMeasuredHeight();
        // Shrinks to 1 px before becoming visible, so the content does not flash at full height
        // before the first frame.
        setHeight(1);
        setVisibility(VISIBLE);
        make(targtetHeight, ANIMATION_DURATION, false);
    }

    public void collapse() {
        final int initialHeight = getMeasuredHeight();
        make(initialHeight, ANIMATION_DURATION, true);
    }

    private void make(final int startTargetheight, int duration, final boolean collaps) {
        Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                if (collaps) {
                    // At the end of a collapse the view is hidden, and its height stays at the
                    // last step's value.
                    if (interpolatedTime == 1) {
                        setVisibility(GONE);
                    } else {
                        setHeight(startTargetheight - (int) (startTargetheight * interpolatedTime));
                    }
                } else {
                    // For a target of 200, time 0.5 gives 100 px. At time 1 the height becomes
                    // WRAP_CONTENT, so later content changes resize the view.
                    final int newHeight = (interpolatedTime == 1) ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (startTargetheight * interpolatedTime);
                    setHeight(newHeight);
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setInterpolator(new BounceInterpolator());
        animation.setDuration(duration);

        startAnimation(animation);
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams p = getLayoutParams();
        // Zero becomes 1 px; WRAP_CONTENT (negative) passes through unchanged.
        p.height = height == 0 ? 1 : height;
        setLayoutParams(p);
        requestLayoutRecursive(this);

    }

    /**
     * Descendants request layout before the view itself does.
     */
    public final void requestLayoutRecursive(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup v = (ViewGroup) view;
            for (int i = 0; i < v.getChildCount(); i++) {
                View childView = v.getChildAt(i);
                requestLayoutRecursive(childView);
            }
        }
        view.requestLayout();
    }
}
