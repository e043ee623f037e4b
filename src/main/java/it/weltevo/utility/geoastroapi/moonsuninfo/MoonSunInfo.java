/*
 * Holds the latest sun and moon values, starting from MoonSun's defaults. update asks the service
 * in the background and then, on the main thread, either replaces them and hands the new object to
 * the listener, or keeps them and reports an error. The getters read whichever values are current,
 * so they return the defaults until a first answer succeeds.
 */
package it.weltevo.utility.geoastroapi.moonsuninfo;

import android.content.Context;

import it.weltevo.utility.geoastroapi.GeoAstroRequest;

/** Today's sun times and moon at the phone's location, from the geo-astro service. */
public class MoonSunInfo {
    private final Context context;
    private final MoonSunInfoListener listener;
    private final String authCode;
    private MoonSun moonSun = new MoonSun();

    public MoonSunInfo(Context context, MoonSunInfoListener listener, String authCode) {
        this.context = context;
        this.listener = listener;
        this.authCode = authCode;
    }

    public void update() {
        // MoonSun::new is the Parser, so a single missing key turns the whole answer into null
        // instead of a partly filled object.
        GeoAstroRequest.ask(context, "moonsun", authCode, MoonSun::new, answer -> {
            if (answer == null) {
                listener.OnUpdateMoonSunInfoError();
            } else {
                moonSun = answer;
                listener.onUpdateMoonSunInfo(answer);
            }
        });
    }

    public int getSunriseOffset() {
        return moonSun.sunriseOffset;
    }

    public int getSunsetOffset() {
        return moonSun.sunsetOffset;
    }

    public int getTwilightBeginOffset() {
        return moonSun.twilightBeginOffset;
    }

    public int getTwilightEndOffset() {
        return moonSun.twilightEndOffset;
    }

    public int getSunsetBeginOffset() {
        return moonSun.sunsetBeginOffset;
    }

    public int getSunsetEndOffset() {
        return moonSun.sunsetEndOffset;
    }

    public String getMoonPhase() {
        return moonSun.moonPhase;
    }

    public float getMoonIlluminatedFraction() {
        return moonSun.moonIlluminatedFraction;
    }
}
