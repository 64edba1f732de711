/*
 * Creates a DiracSound effect by reflection, sets its music mode to 0 when it was nonzero, and
 * restore sets it to 1. A failure anywhere in set clears isSupport; after that, set returns at
 * once and restore does nothing for the rest of the process.
 */
package drarivia.key.audio.sdk.effect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Turns off the DiracSound music mode and restores it later.
 * 
 * Mi3.set();  
 * ...  
 * Mi3.restore();
 * 
 */
public class Mi3
{
	private static boolean isSupport = true;
	private static boolean needRestore = false;
	private static Object obj;
	private static Method mtdSetMusic;
	private static Method mtdGetMusic;
	
	public static void set()
	{
		if (!isSupport) {
			return;
		}
		needRestore = false;
		try {
			Class cls = Class.forName("android.media.audiofx.DiracSound");
			Constructor constr = cls.getDeclaredConstructor(int.class, int.class);
			obj = constr.newInstance(0, 0);
			mtdSetMusic = cls.getDeclaredMethod("setMusic", int.class);
			mtdGetMusic = cls.getDeclaredMethod("getMusic");
			isSupport = true;
			int ret = (Integer) mtdGetMusic.invoke(obj);
			if (ret != 0) {
				mtdSetMusic.invoke(obj, 0);
				// needRestore is set only after setMusic succeeds, so a switch that threw is never
				// undone.
				needRestore = true;
			}
		} catch (Exception e) {
			isSupport = false;
		}
	}
	
	public static void restore()
	{
		if (isSupport) {
			if (needRestore) {
				try {
					mtdSetMusic.invoke(obj, 1);
				} catch (Exception e) {
				}
				needRestore = false;
			}
		}
	}
}
