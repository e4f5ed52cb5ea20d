/*
 * Debounces calls through one static main-thread Handler. Each triggerDelayed removes this
 * instance's pending runnable and posts it again, so only the last call's delay counts. The
 * runnable reads the listener and the value when it runs, not when it is posted.
 */
package layout;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

/**
 * Calls its listener once, on the main thread, after a delay. A new trigger before the delay has
 * passed replaces the pending one, so a burst of triggers ends in a single call.
 */
public class DelayedTrigger<T> {

    public interface Listener<T> {
        void onTrigger(T value);
    }

    /**
     * Shared by all instances; removeCallbacks(fire) removes only this instance's runnable, since
     * each instance has its own.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    @Nullable
    private T value;
    @Nullable
    private Listener<T> listener;

    private final Runnable fire = () -> {
        Listener<T> current = listener;
        if (current != null) {
            current.onTrigger(value);
        }
    };

    public DelayedTrigger() {
    }

    public DelayedTrigger(@Nullable T value) {
        this.value = value;
    }

    public DelayedTrigger<T> setListener(@Nullable Listener<T> listener) {
        this.listener = listener;
        return this;
    }

    /** Calls the listener with the value given at construction after delayMillis. */
    public void triggerDelayed(int delayMillis) {
        // The value passed is whatever is stored when fire runs, which the two-argument form may
        // have replaced.
        MAIN.removeCallbacks(fire);
        MAIN.postDelayed(fire, delayMillis);
    }

    /** Calls the listener with value after delayMillis. */
    public void triggerDelayed(int delayMillis, @Nullable T value) {
        this.value = value;
        triggerDelayed(delayMillis);
    }
}
