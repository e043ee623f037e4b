/*
 * Fetches one JSON answer per call on a new thread: from the last network-provider location it
 * builds a GET URL with the service name, auth code, coordinates and default time-zone ID, and
 * passes the body to the caller's Parser. The result is posted to the main Looper for the
 * listener; it is null when the location, permission, connection or JSON fails.
 */
package it.weltevo.utility.geoastroapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;
import java.util.function.Consumer;

/**
 * Asks the geo-astro service (system property geoastroapi.url) off the main thread about the phone's
 * last known location; the main Looper gets the answer, or null.
 */
public final class GeoAstroRequest {

    /**
     * A JSONException from parse makes ask deliver null.
     */
    public interface Parser<T> {
        T parse(JSONObject answer) throws JSONException;
    }

    public static <T> void ask(Context context, String service, String authCode, Parser<T> parser, Consumer<T> listener) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            T answer = null;
            try {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // Only a cached fix is read and none is requested, so a phone without one gets
                // null.
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    // The base must end with a slash, since the service name is appended straight
                    // after it; only the auth code is URL-encoded.
                    URL url = new URL(System.getProperty("geoastroapi.url", "http://localhost:8080/") + service
                            + "?auth=" + URLEncoder.encode(authCode, "UTF-8") + "&lat=" + location.getLatitude()
                            + "&lon=" + location.getLongitude() + "&tz=" + TimeZone.getDefault().getID());
                    try (InputStream in = url.openStream()) {
                        answer = parser.parse(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                    }
                }
            } catch (SecurityException | IOException | JSONException e) {
                // no permission, no service or no valid answer
            }
            T result = answer;
            mainHandler.post(() -> listener.accept(result));
        }).start();
    }
}
