/*
 * Inflates layouts through the context's LayoutInflater and passes each new view, with its layout
 * id and its intended parent, to a listener that attaches it.
 */
package theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

/**
 * Inflates layouts with the theme of its context and hands each inflated view to a listener,
 * which adds it where it belongs.
 */
public class ThemeHelper {
  @NonNull
  private final Context context;

  public ThemeHelper(@NonNull Context context) {
    this.context = context;
  }

  /** Inflates the layout with the parent's layout parameters, not yet attached, and reports it. */
  @MainThread
  public void inflate(@LayoutRes int layoutRes, @NonNull ViewGroup parent, @NonNull InflateListener listener) {
    // Passing the parent lets the view's layout parameters come from the layout's attributes;
    // false leaves adding the view to the listener.
    View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
    listener.onInflated(view, layoutRes, parent);
  }

  /** Receives an inflated view. */
  public interface InflateListener {
    void onInflated(View view, @LayoutRes int layoutId, ViewGroup parent);
  }
}
