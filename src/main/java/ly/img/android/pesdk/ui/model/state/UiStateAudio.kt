/*
 * Holds the audio screen's UI selection, a track and a category index, and dispatches
 * SELECTED_CATEGORY_CHANGED whenever the category index is assigned.
 */
package ly.img.android.pesdk.ui.model.state

import annotations.ConstantsHolder
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

class UiStateAudio : ImglyState() {
  @ConstantsHolder
  private object UiStateAudioConstants {
    private const val TAG = "UiStateAudio"

    const val SELECTED_CATEGORY_EVENT = "$TAG.SELECTED_CATEGORY_CHANGED"
  }

  /** Currently selected [AudioTrackAsset]. */
  var selectedTrack: AudioTrackAsset? = null

  /**
   * Currently selected audio category.
   */
  var selectedCategory = 0
    set(newCategoryIndex) {
      field = newCategoryIndex
      // The field is written first, so listeners read the new index; the event fires on every
      // assignment, even an unchanged one.
      dispatchEvent(UiStateAudioConstants.SELECTED_CATEGORY_EVENT)
    }
}
