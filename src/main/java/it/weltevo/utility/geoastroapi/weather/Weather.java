package it.weltevo.utility.geoastroapi.weather;

import org.json.JSONException;
import org.json.JSONObject;

/** The geo-astro service's weather at the phone's location. */
public class Weather {
    public final int condition;

    /**
     * A missing or non-numeric "condition" throws, so the request yields null.
     */
    Weather(JSONObject answer) throws JSONException {
        condition = answer.getInt("condition");
    }
}
