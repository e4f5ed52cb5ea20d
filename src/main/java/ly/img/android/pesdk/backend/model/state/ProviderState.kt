package ly.img.android.pesdk.backend.model.state

import annotations.ConstantsHolder
import androidx.annotation.MainThread
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.WeakCallSet

/**
 * Provides updates about external data to SDK components that need to rerender based on the new data.
 */
public open class ProviderState : ImglyState() {

  /**
   * Notifies all listeners that the given provider was updated. For the weather provider, [Events.WEATHER_PROVIDER_UPDATE_EVENT] is sent first.
   */
  public fun updateProvider(providerName: String) {
    // Only the weather provider sends a state event. Any other name only notifies the listeners.
    when (providerName) {
      WEATHER_PROVIDER_NAME -> dispatchEvent(Events.WEATHER_PROVIDER_UPDATE_EVENT)
    }
    // Listeners are notified after the weather event has been sent.
    listeners.notifyListeners(providerName)
  }


  public val listeners: ProviderListenerSet = ProviderListenerSet()
  /**
   * Registration goes through the set shared by all notifications of this state.
   */
  public fun addListener(listener: ProviderListener) {
    listeners.addCallback(listener)
  }
  public fun removeListener(listener: ProviderListener) {
    listeners.remove(listener)
  }

  /**
   * Listener that is informed when a provider was updated.
   */
  public interface ProviderListener {
    public fun onProviderUpdated(providerName: String)
  }

  public class ProviderListenerSet : WeakCallSet<ProviderListener>() {
    public fun notifyListeners(providerName: String) {
      // The loop runs inside a dispatched ThreadStarter task, with providerName captured for it.
      object : ThreadUtils.MainThreadRunnable() {
        @MainThread
        override fun run() {
          for (listener in this@ProviderListenerSet) {
            listener.onProviderUpdated(providerName)
          }
        }
      }.invoke()
    }
  }

  @ConstantsHolder
  public object Events {
    public const val TAG: String = "SmartStickerConfig"

    /** Is triggered when the weather provider data has been updated. */
    public const val WEATHER_PROVIDER_UPDATE_EVENT: String = "SmartStickerConfig.WEATHER_PROVIDER_UPDATE"
  }

  public companion object {
    /**
     * Must match the name passed to updateProvider for WEATHER_PROVIDER_UPDATE_EVENT to be sent.
     */
    public const val WEATHER_PROVIDER_NAME: String = "WeatherProvider"
  }

}
