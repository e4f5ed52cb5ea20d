/*
 * Looks up the TrimSettings state model from the given provider's state handler each time it is
 * invoked.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.widgets

import ly.img.android.pesdk.backend.model.state.TrimSettings

import app.state2.StateHandlerProvider

class TrimSettingsProvider(private val stateHandlerProvider: StateHandlerProvider) :
  () -> TrimSettings {
  override fun invoke(): TrimSettings {
    return stateHandlerProvider.stateHandler.getStateModel(TrimSettings::class.java)
  }
}
