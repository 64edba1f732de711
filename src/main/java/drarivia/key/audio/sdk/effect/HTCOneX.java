/*
 * Looks up AudioManager's global-effect getter and setter by reflection and switches a global
 * effect of 800 to 900; restore switches it back to 800. Every failure is swallowed, and a failed
 * lookup clears isSupport, which makes restore do nothing.
 */
package drarivia.key.audio.sdk.effect;

import android.media.AudioManager;

import drarivia.key.audio.sdk.log.L;

import java.lang.reflect.Method;

/**
 * Switches the global audio effect from 800 to 900 via reflection and restores it later.
 */
public class HTCOneX
{
	private static AudioManager mAudioMgr = null;
	private static boolean needRestore = false;
	private static boolean isSupport = true;
	private static Method methodGetEff;
	private static Method methodSetEff;
	
	public static void set(AudioManager am)
	{
		mAudioMgr = am;
		needRestore = false;
		try {
			methodGetEff = AudioManager.class.getMethod("getGlobalEffect");
			methodSetEff = AudioManager.class.getMethod("setGlobalEffect", int.class, String.class);
			isSupport = true;
		} catch (Exception e) {
			L.d("Exception", e.getMessage());
			isSupport = false;
		}
		try {
			// This runs even after a failed lookup; the resulting exception lands in the empty
			// catch, so needRestore stays false.
			int ret = (Integer) methodGetEff.invoke(mAudioMgr);
			// Only the value 800 is changed; any other value is left alone and nothing is
			// restored.
			if (800 == ret) {
				needRestore = true;
				methodSetEff.invoke(mAudioMgr, 900, "com.android.settings");
			}
		} catch (Exception e) {
		}
	}
	
	public static void restore()
	{
		if (isSupport) {
			if (needRestore) {
				try {
					methodSetEff.invoke(mAudioMgr, 800, "com.android.settings");
				} catch (Exception e) {
				}
				needRestore = false;
			}
		}
	}
}
