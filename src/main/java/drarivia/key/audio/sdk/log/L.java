/*
 * Logging entry points with empty bodies, so every call discards its message and has no effect.
 */
package drarivia.key.audio.sdk.log;

public class L {

	final public static boolean DEBUG_ALL = false;

	public static void d(boolean isDebug, String tag, String msg) {
	}

	public static void d(String tag, String msg) {
		d(true, tag, msg);
	}
}
