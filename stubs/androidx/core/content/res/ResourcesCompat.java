/*
 * Stand-in for androidx.core's ResourcesCompat (no registry here serves androidx.core): reads a
 * colour with a theme. Its callers hand in a context, whose resources are read.
 */
package androidx.core.content.res;

import android.content.Context;
import android.content.res.Resources;

public final class ResourcesCompat {
  private ResourcesCompat() {
  }

  public static int getColor(Context context, int id, Resources.Theme theme) {
    return context.getResources().getColor(id, theme);
  }
}
