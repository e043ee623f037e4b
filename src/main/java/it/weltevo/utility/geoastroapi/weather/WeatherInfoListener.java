/*
 * Gets the weather answer, or a call when none came.
 */
package it.weltevo.utility.geoastroapi.weather;

public interface WeatherInfoListener {
    void onUpdateWeatherInfo(Weather weather);

    void onUpdateWeatherInfoError();
}
