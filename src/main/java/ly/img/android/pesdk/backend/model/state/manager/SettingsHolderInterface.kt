/*
 * Declares a holder that returns Settings instances by Kotlin or Java class, registers settings
 * classes, copies itself and reports supported features. ImglySettings asks it for any property
 * that names a feature, and treats a missing holder as unsupported.
 */
package ly.img.android.pesdk.backend.model.state.manager

import app.sdkcore.FeatureFlag
import app.sdkcore.ProductType
import kotlin.reflect.KClass

interface SettingsHolderInterface : IDocumentSettings {

    fun <StateClass : Settings<*>> getSettingsOf(stateClass: KClass<StateClass>?): StateClass
    fun isFeatureSupported(feature: FeatureFlag): Boolean
    fun copy(): SettingsHolderInterface
    fun <StateClass : Settings<*>> getSettingsByClass(stateClass: Class<StateClass>?): StateClass
    fun getFeatureMap(): ProductType

    /**
     * Registers the given [Settings] class
     */
    fun registerSettings(settingsClass: Class<out Settings<*>>)
}
