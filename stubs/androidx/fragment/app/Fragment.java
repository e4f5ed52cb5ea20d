/*
 * Stand-in for androidx.fragment's Fragment (no registry here serves androidx.fragment): a part of
 * an activity with its own view, created, attached and removed by the FragmentManager.
 */
package androidx.fragment.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
  FragmentActivity activity;
  String tag;
  int containerId;
  boolean detached;
  boolean hidden;
  View view;

  public Fragment() {
  }

  public final FragmentActivity getActivity() {
    return activity;
  }

  public Context getContext() {
    return activity;
  }

  /**
   * Throws NullPointerException when not attached to an activity, where androidx's throws
   * IllegalStateException.
   */
  public final Resources getResources() {
    return activity.getResources();
  }

  public View getView() {
    return view;
  }

  public void onAttach(Context context) {
  }

  public void onCreate(Bundle savedInstanceState) {
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return null;
  }

  public void onViewCreated(View view, Bundle savedInstanceState) {
  }

  public void onDestroyView() {
  }

  public void onDestroy() {
  }

  public void onDetach() {
  }
}
