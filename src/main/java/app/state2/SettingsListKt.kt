/*
 * Fetches the settings model of type T, runs block on it and returns this list for chaining.
 */
package app.state2

import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

inline fun <reified T : Settings<*>> SettingsList.configureSettings(
    block: T.() -> Unit
): SettingsList = apply {
    getSettingsModel(T::class.java).apply {
        block(this)
    }
}
