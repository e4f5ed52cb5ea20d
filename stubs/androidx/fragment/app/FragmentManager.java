/*
 * Stand-in for androidx.fragment's FragmentManager (no registry here serves androidx.fragment):
 * holds an activity's fragments, finds them by tag or view and runs the transactions that add, detach,
 * attach and show them.
 */
package androidx.fragment.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleScopeKt;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
  private final FragmentActivity activity;
  /** Every fragment added and not removed, detached ones included, in the order added. */
  private final ArrayList<Fragment> active = new ArrayList<>();

  FragmentManager(FragmentActivity activity) {
    this.activity = activity;
  }

  /** The fragments currently added (detached ones are not). */
  public List<Fragment> getFragments() {
    ArrayList<Fragment> added = new ArrayList<>();
    for (Fragment fragment : active) {
      if (!fragment.detached) {
        added.add(fragment);
      }
    }
    return added;
  }

  /** The added or detached fragment with this tag, or null. */
  public Fragment findFragmentByTag(String tag) {
    for (int i = active.size() - 1; i >= 0; i--) {
      Fragment fragment = active.get(i);
      if (tag != null && tag.equals(fragment.tag)) {
        return fragment;
      }
    }
    return null;
  }

  /** The added fragment whose view is view or holds it. */
  @SuppressWarnings("unchecked")
  public static <F extends Fragment> F findFragment(View view) {
    Context context = view.getContext();
    while (context instanceof ContextWrapper && !(context instanceof FragmentActivity)) {
      context = ((ContextWrapper) context).getBaseContext();
    }
    if (context instanceof FragmentActivity) {
      List<Fragment> fragments = ((FragmentActivity) context).getSupportFragmentManager().getFragments();
      for (View current = view; current != null; current = current.getParent() instanceof View ? (View) current.getParent() : null) {
        for (Fragment fragment : fragments) {
          if (fragment.view == current) {
            return (F) fragment;
          }
        }
      }
    }
    throw new IllegalStateException("View " + view + " does not have a Fragment set");
  }

  public FragmentTransaction beginTransaction() {
    return new FragmentTransaction(this);
  }

  void add(int containerId, Fragment fragment, String tag) {
    if (active.contains(fragment)) {
      throw new IllegalStateException("Fragment already added: " + fragment);
    }
    fragment.containerId = containerId;
    fragment.tag = tag;
    fragment.activity = activity;
    fragment.detached = false;
    active.add(fragment);
    fragment.onAttach(activity);
    // Saved state is always null here and no onStart or onResume follows, unlike androidx, which
    // restores state and moves the fragment up to the host's state.
    fragment.onCreate(null);
    createView(fragment);
  }

  private void createView(Fragment fragment) {
    // A container id with no view leaves the fragment's view unattached, where androidx throws
    // IllegalArgumentException.
    ViewGroup container = fragment.containerId == 0 ? null : (ViewGroup) activity.findViewById(fragment.containerId);
    View view = fragment.onCreateView(LayoutInflater.from(activity), container, null);
    fragment.view = view;
    if (view != null) {
      if (container != null) {
        container.addView(view);
      }
      view.setVisibility(fragment.hidden ? View.GONE : View.VISIBLE);
      fragment.onViewCreated(view, null);
    }
  }

  private void destroyView(Fragment fragment) {
    if (fragment.view != null) {
      fragment.onDestroyView();
      if (fragment.view.getParent() instanceof ViewGroup) {
        ((ViewGroup) fragment.view.getParent()).removeView(fragment.view);
      }
      fragment.view = null;
    }
  }

  void remove(Fragment fragment) {
    if (active.remove(fragment)) {
      destroyView(fragment);
      fragment.onDestroy();
      LifecycleScopeKt.cancelLifecycleScope(fragment);
      fragment.onDetach();
      fragment.activity = null;
    }
  }

  void detach(Fragment fragment) {
    if (active.contains(fragment) && !fragment.detached) {
      fragment.detached = true;
      destroyView(fragment);
    }
  }

  void attach(Fragment fragment) {
    if (active.contains(fragment) && fragment.detached) {
      fragment.detached = false;
      createView(fragment);
    }
  }

  void setHidden(Fragment fragment, boolean hidden) {
    fragment.hidden = hidden;
    if (fragment.view != null) {
      fragment.view.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
  }

  void destroyAll() {
    for (Fragment fragment : new ArrayList<>(active)) {
      remove(fragment);
    }
  }
}
