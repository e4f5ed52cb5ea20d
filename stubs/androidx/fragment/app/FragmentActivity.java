/*
 * Stand-in for androidx.fragment's FragmentActivity (no registry here serves androidx.fragment):
 * an activity that hosts fragments through its FragmentManager and keeps a custom object across
 * a configuration-change recreation.
 */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
  private final FragmentManager fragmentManager = new FragmentManager(this);

  public FragmentManager getSupportFragmentManager() {
    return fragmentManager;
  }

  /** The object to hand to the next instance when this one is recreated; null for none. */
  public Object onRetainCustomNonConfigurationInstance() {
    return null;
  }

  /** What the previous instance retained through onRetainCustomNonConfigurationInstance, or null. */
  public Object getLastCustomNonConfigurationInstance() {
    return getLastNonConfigurationInstance();
  }

  @Override
  public final Object onRetainNonConfigurationInstance() {
    return onRetainCustomNonConfigurationInstance();
  }

  @Override
  protected void onDestroy() {
    // Removes every fragment for good, so a recreated activity starts without them, where androidx
    // restores them from saved state.
    fragmentManager.destroyAll();
    super.onDestroy();
  }
}
