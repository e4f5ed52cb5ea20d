/*
 * Stand-in for androidx.core's ResourcesCompat (no registry here serves androidx.core): reads a
 * colour with a theme, from resources or from a context's resources.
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

  public static int getColor(Resources res, int id, Resources.Theme theme) {
    return res.getColor(id, theme);
  }
}
