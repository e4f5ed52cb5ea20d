/*
 * Builds a VESDK settings list whose URI-permission flag is set once, at construction.
 */
package ly.img.android.pesdk

import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import app.sdkcore.ProductType

class VideoEditorSettingsList(
    saveUriPermissions: Boolean
) : SettingsList(ProductType.VESDK) {

    init {
        isSaveUriPermissions = saveUriPermissions
    }

    inline fun <reified T : Settings<*>> editSettings(block: T.() -> Unit): VideoEditorSettingsList {
        // Runs block on the model found by its reified class, and returning this lets edits chain.
        getSettingsModel(T::class.java).apply(block)
        return this
    }
}
