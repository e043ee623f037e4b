// Stand-in for the native scene renderer: a Robolectric shadow of LiveWallpaper's native setters
// that prints each call and keeps its latest arguments.
package renderer;

import it.weltevo.livewallpaper.mountain.LiveWallpaper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@Implements(LiveWallpaper.class)
public class ShadowRenderer {
    public static final Map<String, List<Object>> latest = new TreeMap<>();

    private static void got(Object... args) {
        String method = new Throwable().getStackTrace()[1].getMethodName();
        latest.put(method, Arrays.asList(args));
        System.out.println("renderer " + method + Arrays.toString(args));
    }

    @Implementation
    protected static void updatePreferencesMoonSun(int sunrise, int sunset, int twilightBegin, int twilightEnd,
            int sunsetBegin, int sunsetEnd, int dayTracking, int moonPhase, float moonFraction, int moonTracking) {
        got(sunrise, sunset, twilightBegin, twilightEnd, sunsetBegin, sunsetEnd, dayTracking, moonPhase, moonFraction, moonTracking);
    }

    @Implementation
    protected static void updateWeatherPreference(ByteBuffer buffer, int weatherType, int weatherCondition) {
        got(buffer, weatherType, weatherCondition);
    }

    @Implementation
    protected static void updateDayPreferences(int showSun, int showBeams, int showButterflies, int showBalloon, int numBirds) {
        got(showSun, showBeams, showButterflies, showBalloon, numBirds);
    }

    @Implementation
    protected static void updateNightPreferences(int showFirefly, int showLights, int doubleClickLantern, int skyLanternBg, int showFallingStars) {
        got(showFirefly, showLights, doubleClickLantern, skyLanternBg, showFallingStars);
    }

    @Implementation
    protected static void updatePreferences(int showFlowers, int flowerSwing, int flowerType) {
        got(showFlowers, flowerSwing, flowerType);
    }

    @Implementation
    protected static void setScrollType(int type) {
        got(type);
    }
}
