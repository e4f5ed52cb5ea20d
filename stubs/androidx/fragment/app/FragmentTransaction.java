/*
 * Stand-in for androidx.fragment's FragmentTransaction (no registry here serves androidx.fragment):
 * collects fragment operations and runs them in order on commit, on the main thread.
 */
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class FragmentTransaction {
  private final FragmentManager manager;
  private final ArrayList<Runnable> ops = new ArrayList<>();
  private boolean committed;

  FragmentTransaction(FragmentManager manager) {
    this.manager = manager;
  }

  public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
    ops.add(() -> manager.add(containerViewId, fragment, tag));
    return this;
  }

  public FragmentTransaction detach(Fragment fragment) {
    ops.add(() -> manager.detach(fragment));
    return this;
  }

  public FragmentTransaction attach(Fragment fragment) {
    ops.add(() -> manager.attach(fragment));
    return this;
  }

  public FragmentTransaction show(Fragment fragment) {
    ops.add(() -> manager.setHidden(fragment, false));
    return this;
  }

  /** Runs the operations now when on the main thread, else posts them to it. */
  public int commit() {
    if (committed) {
      throw new IllegalStateException("commit already called");
    }
    committed = true;
    Runnable run = () -> {
      for (Runnable op : ops) {
        op.run();
      }
    };
    // Runs at once on the main thread, where androidx always defers a commit.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      run.run();
    } else {
      new Handler(Looper.getMainLooper()).post(run);
    }
    // Always 0; androidx returns a negative number when nothing was added to the back stack.
    return 0;
  }

  public int commitAllowingStateLoss() {
    return commit();
  }
}
