/*
 * Robolectric tests of the mountain live wallpaper's engine, checked through the arguments that
 * ShadowRenderer last recorded in latest for each native setter. A test builds the service, starts
 * an engine through its create, surface and visibility callbacks, then changes preferences, sends
 * touches or moves the clock and drains the main Looper with advance. Tests that need real answers
 * fake a last known location in Milan, start a local GeoAstroServer and point geoastroapi.url at
 * it. reset clears latest and stops that server after each test.
 */
package it.weltevo.livewallpaper.mountain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static renderer.ShadowRenderer.latest;

import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.littlecakemedia.lwp.lib.GLLiveWallpaper.GLEngine;
import com.sun.net.httpserver.HttpServer;

import geoastro.GeoAstroServer;
import it.weltevo.utility.geoastroapi.moonsuninfo.MoonSunInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {
    /**
     * One millisecond past 18 hours (18*60*60*1000 = 64,800,000, plus 1), the update interval
     * these tests expect.
     */
    private static final long PAST_18_HOURS = 18 * 60 * 60 * 1000L + 1;
    private final LiveWallpaper service = Robolectric.buildService(LiveWallpaper.class).create().get();
    private final SharedPreferences preferences = service.getSharedPreferences(LiveWallpaper.PREFERENCES_FILE, 0);
    private HttpServer server;

    @After
    public void reset() {
        latest.clear();
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Surface creation loads the preferences and sends them to the renderer, and becoming visible
     * posts the frame loop.
     */
    private GLEngine startEngine() {
        GLEngine engine = (GLEngine) service.onCreateEngine();
        engine.onCreate(null);
        engine.onSurfaceCreated(null);
        engine.onVisibilityChanged(true);
        return engine;
    }

    private void serveInMilan() throws Exception {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(45.46);
        location.setLongitude(9.19);
        shadowOf(service.getSystemService(LocationManager.class)).setLastKnownLocation(location.getProvider(), location);
        // Port 0 lets the system pick a free port, read back on the next line; 800 is the weather
        // condition the server reports.
        server = GeoAstroServer.start(0, 800);
        System.setProperty("geoastroapi.url", "http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** Moves the clock on, then runs the main Looper until done, for two seconds at most. */
    private static void advance(long millis, BooleanSupplier done) throws InterruptedException {
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + millis);
        // Sleeping between idles gives the GeoAstroRequest thread time to post its answer; a done
        // that never turns true, as in the error test, uses all 100 rounds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Indices 0 to 5 are the sun offsets, 6 day tracking, 7 moon phase, 8 moon fraction and 9 moon
     * tracking, in ShadowRenderer's parameter order.
     */
    private static List<Object> moonSun() {
        return latest.get("updatePreferencesMoonSun");
    }

    private static void drag(GLEngine engine) {
        // Down at x 300, then a move to x 100 fifty milliseconds later, which the gesture detector
        // reports as a scroll with distanceX 200.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
        engine.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
    }

    @Test
    public void startSendsStoredSettingsAndLoopsWhileVisible() throws Exception {
        int[] asked = {0};
        // Swaps the request for a counter, so the test sees each update the loop asks for without
        // any network; the null listener is never reached.
        service.moonSunInfo = new MoonSunInfo(service, null, "") {
            @Override
            public void update() {
                asked[0]++;
            }
        };
        GLEngine engine = startEngine();
        // With no answer yet, the MoonSun defaults 360 through 1100 go out, with waxing sent as 1
        // and fraction 0.5, and 801 fills both weather arguments.
        assertEquals("{setScrollType=[0], updateDayPreferences=[1, 1, 1, 1, 7], updateNightPreferences=[1, 1, 1, 3, 1], "
                + "updatePreferences=[1, 1, 1], updatePreferencesMoonSun=[360, 1080, 330, 1110, 1050, 1100, 0, 1, 0.5, -100], "
                + "updateWeatherPreference=[" + engine.renderer.getHandle() + ", 801, 801]}", latest.toString());

        // The first jump must cause exactly one update; after hiding, the second jump must cause
        // none, because the loop runs only while visible.
        advance(PAST_18_HOURS, () -> asked[0] > 0);
        engine.onVisibilityChanged(false);
        advance(PAST_18_HOURS, () -> asked[0] > 1);
        assertEquals(1, asked[0]);
    }

    @Test
    public void settingChangesReachRenderer() {
        GLEngine engine = startEngine();
        preferences.edit().putString("numBirds", "3").putString("moonTracker", "3").putString("panType", "2")
                .putString("numSkyLanternBG", "0").putString("flowersType", "2").putBoolean("showSun", false).apply();
        // Some values arrive changed rather than as stored: numBirds 3 is sent as 5, flowersType 2
        // as 3, and moonTracker 3 gives phase -1, fraction 1.0 and tracking 3.
        assertEquals("[2][0, 1, 1, 1, 5][1, 1, 1, 0, 1][1, 1, 3][-1, 1.0, 3]", "" + latest.get("setScrollType")
                + latest.get("updateDayPreferences") + latest.get("updateNightPreferences") + latest.get("updatePreferences")
                + moonSun().subList(7, 10));
        engine.onDestroy();
        latest.clear();
        preferences.edit().putString("numBirds", "4").apply();
        // After onDestroy the engine no longer reacts to preference changes.
        assertTrue(latest.isEmpty());
    }

    @Test
    public void dragPansOnlyWithManualPan() {
        GLEngine engine = startEngine();
        drag(engine);
        // With the default pan type, the drag leaves the offset at 0.
        assertEquals(0f, engine.renderer.scrollOffset, 0f);
        preferences.edit().putString("panType", "2").apply();
        drag(engine);
        assertTrue(engine.renderer.scrollOffset > 0);
    }

    @Test
    public void fixedMoonPhaseReplacesLiveOneAndUnknownValueKeepsIt() {
        startEngine();
        StringBuilder phases = new StringBuilder();
        // -1 to 6 select fixed phases, with the fraction rising to 1.0 at 3 and then falling; 42
        // is unknown and keeps the live values, here the default waxing 0.5.
        for (int tracker : new int[] {-1, 0, 1, 2, 3, 4, 5, 6, 42}) {
            preferences.edit().putString("moonTracker", String.valueOf(tracker)).apply();
            phases.append(moonSun().subList(7, 9));
        }
        assertEquals("[1, 0.0][1, 0.25][1, 0.5][1, 0.75][-1, 1.0][-1, 0.76][-1, 0.5][-1, 0.25][1, 0.5]", phases.toString());
    }

    @Test
    public void every18HoursLoopSendsTodaysMoonAndSunAtThePhone() throws Exception {
        serveInMilan();
        startEngine();
        List<Object> before = moonSun();
        advance(PAST_18_HOURS, () -> !before.equals(moonSun()));
        List<Object> after = moonSun();
        assertNotEquals(before, after);
        // The sun offsets must rise in this index order: twilight begin, sunrise, sunset begin,
        // sunset, sunset end, twilight end.
        int[] order = {2, 0, 4, 1, 5, 3};
        for (int i = 1; i < order.length; i++) {
            assertTrue(after.toString(), (int) after.get(order[i - 1]) < (int) after.get(order[i]));
        }
        assertTrue(List.of(1, -1).contains(after.get(7)) && (float) after.get(8) >= 0 && (float) after.get(8) <= 1);
    }

    @Test
    public void moonSunErrorKeepsLastValuesUntilNextInterval() throws Exception {
        startEngine();
        List<Object> before = moonSun();
        // With no location and no server, the due update fails and the defaults stay.
        advance(PAST_18_HOURS, () -> false);
        serveInMilan();
        // The server is up now, but half an interval later no update is due yet.
        advance(PAST_18_HOURS / 2, () -> false);
        assertEquals(before, moonSun());
        // The next full interval asks again and now gets Milan's values.
        advance(PAST_18_HOURS, () -> !before.equals(moonSun()));
        assertNotEquals(before, moonSun());
    }

    @Test
    public void weatherAnswerMakesEngineSendSettingsAgain() throws Exception {
        serveInMilan();
        // Creating the engine without a surface sends nothing; the settings go out only once the
        // weather answer reaches the main Looper.
        service.onCreateEngine();
        assertTrue(latest.isEmpty());
        advance(0, () -> !latest.isEmpty());
        assertEquals(List.of(1, 1, 1, 1, 7), latest.get("updateDayPreferences"));
    }
}
