/*
 * Android live wallpaper service whose engines send user settings and moon/sun data to a native
 * renderer through static native calls. Each engine registers for preference changes and forwards
 * touches to a gesture detector. It also creates the moon/sun and weather fetchers on the service
 * if they are not there yet. A periodic loop hook requests fresh moon/sun data. That result, any
 * weather update and any preference change all go through loadPreferences, which reads every
 * setting, converts it to native integer codes and pushes it out in one pass.
 */
package it.weltevo.livewallpaper.mountain;

import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.littlecakemedia.lwp.lib.GLGestureDetector;
import com.littlecakemedia.lwp.lib.GLGestureListener;
import com.littlecakemedia.lwp.lib.GLLiveWallpaper;

import it.weltevo.utility.geoastroapi.moonsuninfo.MoonSun;
import it.weltevo.utility.geoastroapi.moonsuninfo.MoonSunInfo;
import it.weltevo.utility.geoastroapi.moonsuninfo.MoonSunInfoListener;
import it.weltevo.utility.geoastroapi.weather.Weather;
import it.weltevo.utility.geoastroapi.weather.WeatherInfo;
import it.weltevo.utility.geoastroapi.weather.WeatherInfoListener;

import java.nio.ByteBuffer;

public class LiveWallpaper extends GLLiveWallpaper {

    public static String TAG = "LCM";

    private SharedPreferences preferences = null;
    /**
     * Evaluates to 64,800,000 ms, which is 18 hours; loop compares the time since the last
     * moon/sun request against it.
     */
    private static final long UPDATE_INTERVAL = 60*60*3* 1000 * 6; //in milliseconds
	public static final String PREFERENCES_FILE = "mountain-free-pref";

    private final static boolean DEBUG = false;
    private final static boolean useMultisampling = false;

    private static final String authCode = "YOUR_AUTH_CODE";
    public MoonSunInfo moonSunInfo;
    public WeatherInfo weatherInfo;
    private long currTime;
	/**
	 * Zero means the first loop call finds the gap larger than UPDATE_INTERVAL and requests
	 * moon/sun data at once; it is set when a request starts, not when it succeeds.
	 */
	private long lastMoonSunInfoUpdate = 0;
	public boolean updateWeather = true;

	public static final float SHAKE_SENSIBILITY_DEFAULT = 2.8f;

    public LiveWallpaper() {
        Utils.d("glwallpaper - create LiveWallpaper");
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new Engine();
    }

    class Engine extends GLLiveWallpaper.GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener, MoonSunInfoListener,
            WeatherInfoListener {
        SensorManager sensorManager;
        GestureDetector gestureDetector;

        public Engine() {
            super();
            // Stored in the outer service field, so loadPreferences and WeatherInfo read the same
            // preferences instance this engine listens on.
            preferences = getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
            preferences.registerOnSharedPreferenceChangeListener(this);

            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            gestureDetector = new GLGestureDetector(getApplicationContext(), new GLGestureListener(this));
            // The fetchers live on the service, so an engine created later reuses them, and their
            // callbacks keep going to the engine that created them.
            if (moonSunInfo == null) {
                moonSunInfo = new MoonSunInfo(getApplicationContext(), this, authCode);
            }
            if (weatherInfo == null) {
                weatherInfo = new WeatherInfo(getApplicationContext(), preferences, this, authCode);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            Utils.d("onPause - unregister sensor listener");
        }

        @Override
        public void onResume() {
            super.onResume();
            Utils.d("onResume - register sensor listener");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Paired with the registration in the constructor; without it the preferences object
            // would keep calling back into a destroyed engine.
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
        }

        @Override
        protected void loop() {
			currTime = System.currentTimeMillis();
			if (currTime - lastMoonSunInfoUpdate > UPDATE_INTERVAL ) {
				moonSunInfo.update();
				lastMoonSunInfoUpdate = currTime;
				Utils.d("Update moonSunInfo partito");
			}
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Utils.d("onSharedPreferenceChanged");
            // Any key change reloads every setting, not only the changed one.
            loadPreferences();
        }

        @Override
        protected void loadPreferences() {
            Utils.d("UpdatePreference");

			// update moon and sun info
			int sunriseOffset = moonSunInfo.getSunriseOffset();
			int sunsetOffset = moonSunInfo.getSunsetOffset();
			int twilightBeginOffset = moonSunInfo.getTwilightBeginOffset();
			int twilightEndOffset = moonSunInfo.getTwilightEndOffset();
			int sunsetBeginOffset = moonSunInfo.getSunsetBeginOffset();
			int sunsetEndOffset = moonSunInfo.getSunsetEndOffset();
			int dayTracker = Integer.parseInt(preferences.getString("dayTracker", String.valueOf(0)));

			// Any phase string other than "waxing" counts as waning (-1).
			int moonPhase = moonSunInfo.getMoonPhase().equals("waxing")? 1 : -1;
			float moonIlluminatedFraction = moonSunInfo.getMoonIlluminatedFraction();
			// The default -100 keeps the live phase and fraction; any other stored code replaces
			// them below, e.g. "5" (MOON_LAST_QUARTER) gives phase -1 and fraction 0.5, while
			// codes outside the listed cases leave the live values.
			int moonTracker = Integer.parseInt(preferences.getString("moonTracker", String.valueOf(MOON_TRACKER_CURRENT_PHASE)));

			if (moonTracker != MOON_TRACKER_CURRENT_PHASE) {
				switch (moonTracker) {
					case MOON_NEW:
						moonPhase = 1;
						moonIlluminatedFraction = 0.f;
						break;
					case MOON_WAXING_CRESCENT:
						moonPhase = 1;
						moonIlluminatedFraction = 0.25f;
						break;
					case MOON_FIRST_QUARTER:
						moonPhase = 1;
						moonIlluminatedFraction = 0.5f;
						break;
					case MOON_WAXING_GIBBOUS:
						moonPhase = 1;
						moonIlluminatedFraction = 0.75f;
						break;
					case MOON_FULL:
						moonPhase = -1;
						moonIlluminatedFraction = 1.f;
						break;
					case MOON_WANING_GIBBOUS:
						moonPhase = -1;
						moonIlluminatedFraction = 0.76f;
						break;
					case MOON_LAST_QUARTER:
						moonPhase = -1;
						moonIlluminatedFraction = 0.5f;
						break;
					case MOON_WANING_CRESCENT:
						moonPhase = -1;
						moonIlluminatedFraction = 0.25f;
						break;
					default:
						break;
				}
			}


			// The tracker code is passed on too, so the native side gets both the chosen mode and
			// the resolved phase and fraction.
			updatePreferencesMoonSun(sunriseOffset, sunsetOffset, twilightBeginOffset, twilightEndOffset, sunsetBeginOffset,
					sunsetEndOffset, dayTracker, moonPhase, moonIlluminatedFraction, moonTracker);
			Utils.d("Update moon sun - moon phase:" + moonPhase + ", moon illuminated fraction: " + moonIlluminatedFraction
					+ "moonTrakerType: " + moonTracker);

			// update graphics info
			boolean showSun, showSunbeams, showFlowers, moveFlowers, showButterflies;
			boolean showHotAirBalloon, showFirefly, showLights, showFallingStars;

			showSun = preferences.getBoolean("showSun", true);
			showSunbeams = preferences.getBoolean("showSunbeams", true);
			showFlowers = preferences.getBoolean("showFlowers", true);
			moveFlowers = preferences.getBoolean("moveFlowers", true);
			showButterflies = preferences.getBoolean("showButterflies", true);
			showHotAirBalloon = preferences.getBoolean("showHotAirBalloon", true);
			showFirefly = preferences.getBoolean("showFirefly",true);
			showLights = preferences.getBoolean("showLights",true);
			showFallingStars = preferences.getBoolean("showFallingStars",true);

            // Stored 0-based and shifted to the 1-based FLOWERS_ codes: the default "0" becomes 1
            // (FLOWERS_DAISIES), a stored "2" becomes 3 (FLOWERS_TULIPS).
            int flowersType = Integer.parseInt(preferences.getString("flowersType", String.valueOf(FLOWERS_DAISIES-1))) + 1;
			// The stored count is offset by two, so the default "5" yields 7 birds.
			int numBirds = Integer.parseInt(preferences.getString("numBirds", String.valueOf(5))) + 2;
			int panType = Integer.parseInt(preferences.getString("panType", String.valueOf(0)));

			boolean doubleClickLantern = preferences.getBoolean("doubleClickLantern",true);
			// Stored value plus two, except that a stored 0 maps to 0 instead of 2: the default
			// "1" gives 3, "0" gives 0.
			int skyLanternBg = Integer.parseInt(preferences.getString("numSkyLanternBG", String.valueOf(1))) + 2;
			if (skyLanternBg == 2){
				skyLanternBg = 0;
			}

			// Booleans become 1 or 0 because the native methods take ints.
			updateDayPreferences(showSun ? 1 : 0, showSunbeams ? 1 : 0, showButterflies ? 1 : 0, showHotAirBalloon ? 1 : 0, numBirds);
			updateNightPreferences(showFirefly ? 1 : 0, showLights ? 1 : 0, doubleClickLantern ? 1 : 0, skyLanternBg, showFallingStars ? 1 : 0);
			updatePreferences(showFlowers ? 1 : 0, moveFlowers ? 1 : 0, flowersType);
			setScrollType(panType);
			// Only SCROLL_TYPE_MANUAL (2) turns on manual scrolling in the renderer; every pan
			// type still goes to setScrollType.
			renderer.setManualScrolling(panType == SCROLL_TYPE_MANUAL);

			// update weather info
			int weatherType = Integer.parseInt(preferences.getString("weatherType", String.valueOf(0)));
			updateWeather = false;
			// the weather passed to the renderer is always the same condition code
			weatherType = 801;
			Utils.d("WeatherType: " + weatherType + ", weatherCondition: " + weatherType);
            // The renderer's handle fills the ByteBuffer argument, and the same code is sent as
            // both weather type and condition.
            updateWeatherPreference(renderer.getHandle(), weatherType, weatherType);
		}

		@Override
		public void onUpdateMoonSunInfo(MoonSun sun) {
			Utils.d("onUpdateMoonSunInfo success");
			loadPreferences();
        }

		@Override
		public void OnUpdateMoonSunInfoError() {
			Utils.d("onUpdateMoonSunInfo failure");
        }

		@Override
		public void onUpdateWeatherInfo(Weather weather) {
			Utils.d("onUpdateWeatherInfo");
			// A null weather result triggers no reload.
			if (weather != null) {
				loadPreferences();
			}
		}

		@Override
		public void onUpdateWeatherInfoError() {
			Utils.d("Errore nella lettura delle condizioni meteo, lasciamo valide le ultime..");
        }
    }

    /**
     * Tracker codes stored as strings under "moonTracker", with -100 selecting the live phase;
     * they must stay compile-time constants because loadPreferences uses them as switch case
     * labels.
     */
    public static final int MOON_TRACKER_CURRENT_PHASE = -100;
    public static final int MOON_FULL = 3;
    public static final int MOON_WANING_GIBBOUS = 4;
    public static final int MOON_LAST_QUARTER = 5;
    public static final int MOON_WANING_CRESCENT = 6;

    public static final int MOON_NEW = -1;
    public static final int MOON_WAXING_CRESCENT = 0;

    public static final int MOON_FIRST_QUARTER = 1;
    public static final int MOON_WAXING_GIBBOUS = 2;

    public static final int SCREEN_CLASS_SMALL = 0;
    public static final int SCREEN_CLASS_NORMAL = 1;
    public static final int SCREEN_CLASS_LARGE = 2;

    /**
     * Pan type codes read from "panType" and passed straight to setScrollType.
     */
    public static int SCROLL_TYPE_DEFAULT = 0;
    public static int SCROLL_TYPE_AUTOPAN = 1;
    public static int SCROLL_TYPE_MANUAL = 2;
    public static int SCROLL_TYPE_FIXED_LEFT = 3;
    public static int SCROLL_TYPE_FIXED_CENTER = 4;
    public static int SCROLL_TYPE_FIXED_RIGHT = 5;
    public static int FLOWERS_DAISIES = 1;
    public static int FLOWERS_ROSES = 2;
    public static int FLOWERS_TULIPS = 3;
    public static int FLOWERS_SUNFLOWERS = 4;

    /**
     * Implemented in native code; the Java side encodes booleans as 1 or 0 before calling them.
     */
    public native static void updatePreferencesMoonSun(int sunriseOffset, int sunsetOffset, int twilightBeginOffset, int twilightEndOffset,
            int sunsetBeginOffset, int sunsetEndOffset, int dayTrackingType, int moonPhase, float moonIlluminatedFraction, int moonTrackingType);
    public native static void updateWeatherPreference(ByteBuffer buffer,  int weatherType , int weatherCondition );
    public native static void updateDayPreferences(int showSun, int showBeams, int showButterflies, int showBalloon, int numBirds);
	public native static void updateNightPreferences(int showFirefly, int showLights, int doubleClickLantern, int skyLanternBg, int showFallingStars);
    public native static void updatePreferences(int showFlowers, int flowerSwing, int flowerType);
    public native static void setScrollType(int type);

}
