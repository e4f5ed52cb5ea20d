/*
 * Looks up the LayerListSettings state model from the given provider's state handler each time it
 * is invoked.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.widgets

import ly.img.android.pesdk.backend.model.state.LayerListSettings

import app.state2.StateHandlerProvider

class LayerListSettingsProvider(private val stateHandlerProvider: StateHandlerProvider) :
  () -> LayerListSettings {
  override fun invoke(): LayerListSettings {
    return stateHandlerProvider.stateHandler.getStateModel(LayerListSettings::class.java)
  }
}
