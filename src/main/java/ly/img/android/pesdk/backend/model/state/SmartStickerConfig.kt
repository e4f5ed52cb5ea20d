/*
 * Keeps a chosen weather provider class and builds one set-up instance of it lazily on first read.
 * Setting the class drops the cached instance, so the next read builds a new one. Start and stop
 * act on the current instance, and an update event refreshes weather-based sticker layers.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import events.SourceAnnotation
import app.layout.ResettableLazy
import app.sdkcore.SdkContext
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.smart.WeatherProvider
import ly.img.android.pesdk.utils.ThreadUtils

open class SmartStickerConfig @JvmOverloads constructor(
  parcel: Parcel? = null
) : ImglySettings(parcel) {

  private var weatherProviderClassValue: Class<out WeatherProvider>?
    by SettingsProperty(WeatherProvider::class.java, Class::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null)

  /**
   * Cache layer to provide weather provider
   *
   * @see weatherProvider
   */
  private val weatherProviderCache = ResettableLazy {
    // The class is built through its no-argument constructor. A null class gives a null provider.
    weatherProviderClassValue?.newInstance()?.also {
      it.setup(SdkContext.getContext())
    }
  }
  val weatherProvider by weatherProviderCache

  var weatherProviderClass: Class<out WeatherProvider>?
    get() {
      return weatherProviderClassValue
    }
    set(value) {
      // A null value keeps the old class, but the cache is still reset, so a fresh instance of
      // that class is built.
      if (value != null) {
        weatherProviderClassValue = value
      }
      weatherProviderCache.reset()
    }

  fun startWeatherProvider() {
    weatherProvider?.start()
  }

  fun stopWeatherProvider() {
    weatherProvider?.stop()
  }

  @SourceAnnotation("SmartStickerConfig.WEATHER_PROVIDER_UPDATE")
  fun onWeatherProviderUpdate() {
    val layerListSettings = getStateModel(LayerListSettings::class.java)
    // The list stays locked while it is walked, and finally unlocks it even if a check throws.
    layerListSettings.lockLayers()
    try {
      layerListSettings.layerList.forEach { layer ->
        if (
          layer is ImageStickerLayerSettings &&
          layer.currentAsset.imageSource.hasProvider(
            "WeatherProvider"
          )
        ) {
          // Layers are notified on a background thread, so this can run after the unlock.
          ThreadUtils.runInBackground {
            layer.notifyConfigChanged()
          }
        }
      }
    } finally {
      layerListSettings.unlockLayers()
    }
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<SmartStickerConfig> {
      override fun createFromParcel(source: Parcel) = SmartStickerConfig(source)
      override fun newArray(size: Int) = arrayOfNulls<SmartStickerConfig>(size)
    }
  }
}
