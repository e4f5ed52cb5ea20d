/*
 * Holds the video library's selected category index and dispatches SELECTED_CATEGORY_CHANGED
 * whenever it is assigned.
 */
package ly.img.android.pesdk.ui.model.state

import annotations.ConstantsHolder
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

class UiStateVideoLibrary : ImglyState() {
  @ConstantsHolder
  private object UiStateVideoLibraryConstants {
    private const val TAG = "UiStateVideoLibrary"

    const val SELECTED_CATEGORY_EVENT = TAG + ".SELECTED_CATEGORY_CHANGED"
  }

  /**
   * Currently selected video category.
   */
  var selectedCategory = -1
    set(newCategoryIndex) {
      // The field is stored before dispatching, so handlers see the new value; no range or
      // equality check is made.
      field = newCategoryIndex
      dispatchEvent(UiStateVideoLibraryConstants.SELECTED_CATEGORY_EVENT)
    }
}
