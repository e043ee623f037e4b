package it.weltevo.utility.geoastroapi.moonsuninfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Today's sun times, in minutes after local midnight, and the moon ("waxing" or "waning"). Until
 * the geo-astro service answers: an equinox day, sunrise at 6:00 and sunset at 18:00, and a half moon.
 */
public class MoonSun {
    /**
     * Minutes after midnight: 360 is 6:00 and 1080 is 18:00; twilight runs from 5:30 (330) to
     * 18:30 (1110), the sunset from 17:30 (1050) to 18:20 (1100).
     */
    public int sunriseOffset = 360, sunsetOffset = 1080, twilightBeginOffset = 330, twilightEndOffset = 1110,
            sunsetBeginOffset = 1050, sunsetEndOffset = 1100;
    public String moonPhase = "waxing";
    public float moonIlluminatedFraction = 0.5f;

    MoonSun() {}

    /**
     * Every key is required: a missing one throws, so the request yields null, never a half-filled
     * MoonSun.
     */
    MoonSun(JSONObject answer) throws JSONException {
        sunriseOffset = answer.getInt("sunriseOffset");
        sunsetOffset = answer.getInt("sunsetOffset");
        twilightBeginOffset = answer.getInt("twilightBeginOffset");
        twilightEndOffset = answer.getInt("twilightEndOffset");
        sunsetBeginOffset = answer.getInt("sunsetBeginOffset");
        sunsetEndOffset = answer.getInt("sunsetEndOffset");
        moonPhase = answer.getString("moonPhase");
        moonIlluminatedFraction = (float) answer.getDouble("moonIlluminatedFraction");
    }
}
