/*
 * Fetches the current temperature on a background thread and keeps the last value. After each
 * report it notifies the ProviderState of the editor in stateHandler. start raises the running
 * flag and launches one fetch; stop lowers the flag, so a fetch still in flight drops its result.
 * Calling start again after stop raises the flag again, so a slower earlier fetch can still
 * deliver its value.
 */
package ly.img.android.pesdk.backend.smart

import android.content.Context
import ly.img.android.pesdk.backend.model.state.ProviderState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import weather.WeatherService

/**
 * The weather for the smart stickers: [start] asks the weather service for the current
 * temperature in the background and tells the editor's [ProviderState] when it has it.
 */
open class WeatherProvider {

    /** The editor whose [ProviderState] hears of each update; its weather stickers hand it over. */
    var stateHandler: StateHandler? = null

    @Volatile
    private var running = false

    /** The last temperature the service reported, in degrees Celsius; null before it reported. */
    @Volatile
    var temperature: Float? = null
        private set

    /** Takes the editor the [context] belongs to, if it belongs to one, as [stateHandler]. */
    open fun setup(context: Context) {
        stateHandler = try {
            StateHandler.findInViewContext(context)
        } catch (e: StateHandler.StateHandlerNotFoundException) {
            null
        }
    }

    open fun start() {
        running = true
        ThreadUtils.runInBackground {
            val reported = WeatherService.currentTemperature()
            // A null report, or one that arrives after stop, leaves temperature and listeners
            // unchanged.
            if (running && reported != null) {
                temperature = reported
                stateHandler?.getStateModel(ProviderState::class.java)?.updateProvider(ProviderState.WEATHER_PROVIDER_NAME)
            }
        }
    }

    open fun stop() {
        running = false
    }
}
