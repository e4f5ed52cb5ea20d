/*
 * Stand-in for androidx.core's ContextCompat (no registry here serves androidx.core): loads a
 * drawable with the context's theme.
 */
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class ContextCompat {
  private ContextCompat() {
  }

  public static Drawable getDrawable(Context context, int id) {
    return context.getResources().getDrawable(id, context.getTheme());
  }
}
