/*
 * Saves the current "dirac_enabled" audio parameter, forces it to 0, and restore later writes the
 * saved string back.
 */
package drarivia.key.audio.sdk.effect;

import android.media.AudioManager;

/**
 * Turns off the "dirac_enabled" audio parameter and restores it later.
 * 
 * AudioManager mAudioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);  
 * HM1.set(mAudioMgr);  
 * ...  
 * HM1.restore();  
 * 
 */
public class HM1
{
	private static AudioManager audioMgr = null;
	private static String restoreValue = null;
	private static boolean needRestore = false;
	
	private static final String NAME = "dirac_enabled";
	private static final String VALUE = NAME + "=0";
	
	public static void set(AudioManager am)
	{
		audioMgr = am;
		needRestore = false;
		restoreValue = audioMgr.getParameters(NAME);
		if (restoreValue != null) {
			// If the parameter is already 0, nothing changes and restore stays a no-op. Calling
			// set again before restore would save the zeroed value and clear needRestore.
			if (!restoreValue.equals(VALUE)) {
				needRestore = true;
				audioMgr.setParameters(VALUE);
			}
		}
	}
	
	public static void restore()
	{
		if (audioMgr != null) {
			if (needRestore) {
				audioMgr.setParameters(restoreValue);
				needRestore = false;
			}
		}
	}
}
