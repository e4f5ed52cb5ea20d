// Stand-in for the outside weather service that WeatherProvider asks (a web service, out of reach
// here): it answers the current temperature from the setting "weather.temperature" (a system
// property, in degrees Celsius), and with nothing while that is unset.
package weather

object WeatherService {
    const val TEMPERATURE_SETTING = "weather.temperature"

    /** The current temperature in degrees Celsius, null when the service knows none. */
    @JvmStatic
    fun currentTemperature(): Float? = System.getProperty(TEMPERATURE_SETTING)?.toFloatOrNull()
}
