/*
 * Stand-in for androidx.appcompat's AppCompatResources (no registry here serves androidx.appcompat):
 * loads a drawable with the context's theme; the platform inflates vector drawables itself.
 */
package androidx.appcompat.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class AppCompatResources {
  private AppCompatResources() {
  }

  public static Drawable getDrawable(Context context, int resId) {
    return context.getDrawable(resId);
  }
}
