/*
 * Four static message hooks with empty bodies, so every call does nothing.
 */
package it.weltevo.livewallpaper.mountain;

public class Utils {
	public static void e(String string) {
	}

	public static void w(String string) {
	}

	public static void i(String string) {
	}

	public static void d(String string) {
	}
}
