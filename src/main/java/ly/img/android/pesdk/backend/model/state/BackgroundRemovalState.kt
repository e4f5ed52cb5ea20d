/*
 * Tracks whether background removal is supported as a three-valued state. It announces each
 * definite answer to listeners through an event key, and says nothing while the state stays
 * unknown.
 */
package ly.img.android.pesdk.backend.model.state

import annotations.ConstantsHolder
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

open class BackgroundRemovalState : ImglyState() {

  var supportState: SupportState = SupportState.UNKNOWN
    set(value) {
      // The field is assigned before dispatching so listeners see the new value; setting YES or NO
      // again dispatches again, while UNKNOWN dispatches nothing.
      field = value
      if (value == SupportState.YES) {
        dispatchEvent(StateKeys.IS_SUPPORTED_KEY)
      } else if (value == SupportState.NO) {
        dispatchEvent(StateKeys.IS_UNSUPPORTED_KEY)
      }
    }

  enum class SupportState {
    UNKNOWN,
    YES,
    NO;
  }

  @ConstantsHolder
  object StateKeys {
    const val TAG = "BackgroundRemovalState"

    const val IS_SUPPORTED_KEY = "$TAG.IS_SUPPORTED"
    const val IS_UNSUPPORTED_KEY = "$TAG.IS_UNSUPPORTED"
  }
}
