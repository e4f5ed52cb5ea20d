/*
 * Looks up the VideoState state model from the given provider's state handler each time it is
 * invoked.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.widgets

import ly.img.android.pesdk.backend.model.state.VideoState

import app.state2.StateHandlerProvider

class VideoStateProvider(private val stateHandlerProvider: StateHandlerProvider) :
  () -> VideoState {
  override fun invoke(): VideoState {
    return stateHandlerProvider.stateHandler.getStateModel(VideoState::class.java)
  }
}
