/*
 * Gets update results on the main thread: new values, or failure.
 */
package it.weltevo.utility.geoastroapi.moonsuninfo;

public interface MoonSunInfoListener {
    void onUpdateMoonSunInfo(MoonSun moonSun);

    void OnUpdateMoonSunInfoError();
}
