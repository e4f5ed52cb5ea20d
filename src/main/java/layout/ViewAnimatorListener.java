package layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Shows and hides views around a show or hide animation: the views become visible when the
 * animation starts, and those that end fully transparent become invisible when it ends.
 */
public class ViewAnimatorListener extends AnimatorListenerAdapter {

    private final View[] views;

    public ViewAnimatorListener(@NonNull View... views) {
        this.views = views;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        for (View view : views) {
            if (view.getAlpha() == 0f) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }
}
