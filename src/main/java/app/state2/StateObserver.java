/*
 * Callback told which key of a StateObservable owner has changed.
 */
package app.state2;

import ly.img.android.pesdk.backend.model.state.manager.StateObservable;

public interface StateObserver {
  void onStateChanged(StateObservable owner, String key);
}
