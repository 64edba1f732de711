/*
 * Reads the "dts_mode" setting through a reflected SettingsEx$Systemex getInt and putInt and sets
 * it from 3 to 0; restore writes 3 back. The Context is kept so that restore uses the same
 * ContentResolver.
 */
package drarivia.key.audio.sdk.effect;

import android.content.ContentResolver;
import android.content.Context;

import java.lang.reflect.Method;

/**
 * Turns off the "dts_mode" system setting and restores it later.
 * 
 * HuaWeiMT7.set(this);  
 * ...  
 * HuaWeiMT7.restore();  
 * 
 */
public class HuaWeiMT7
{
	private static boolean isSupport = true;
	private static boolean needRestore = false;
	private static Class clsSystemex;
	private static Method mtdPutInt;
	private static Method mtdGetInt;
	private static Context mContext;

	public static void set(Context context)
	{
		mContext = context;
		needRestore = false;
		try {
			clsSystemex = Class.forName("com.huawei.android.provider.SettingsEx$Systemex");
			mtdPutInt = clsSystemex.getDeclaredMethod("putInt", ContentResolver.class, String.class, int.class);
			mtdGetInt = clsSystemex.getDeclaredMethod("getInt", ContentResolver.class, String.class, int.class);
			
			// These are static methods, so the receiver is null; an absent setting reads as the
			// default 0 and is left untouched.
			int ret = (Integer) mtdGetInt.invoke(null, mContext.getContentResolver(), "dts_mode", 0);
			if (ret == 3) {
				needRestore = true;
				mtdPutInt.invoke(null, mContext.getContentResolver(), "dts_mode", 0);
			}
			// Reached only when the lookup and both calls succeeded; any exception instead clears
			// both flags, so restore does nothing.
			isSupport = true;
		} catch (Exception e) {
			isSupport = false;
			needRestore = false;
		}
	}
	
	public static void restore()
	{
		if (isSupport) {
			if (needRestore) {
				try {
					mtdPutInt.invoke(null, mContext.getContentResolver(), "dts_mode", 3);
				} catch (Exception e) {
				}
				needRestore = false;
			}
		}
	}
}
