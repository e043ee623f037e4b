package it.weltevo.utility.geoastroapi.weather;

import android.content.Context;
import android.content.SharedPreferences;

import it.weltevo.utility.geoastroapi.GeoAstroRequest;

/** The weather at the phone's location, asked of the geo-astro service once, when it is created. */
public class WeatherInfo {

    /**
     * The request starts here, once per instance; the listener gets the weather or the error call
     * on the main Looper.
     */
    public WeatherInfo(Context context, SharedPreferences preferences, WeatherInfoListener listener, String authCode) {
        GeoAstroRequest.ask(context, "weather", authCode, Weather::new, weather -> {
            if (weather == null) {
                listener.onUpdateWeatherInfoError();
            } else {
                listener.onUpdateWeatherInfo(weather);
            }
        });
    }
}
