/*
 * Applies vendor-specific audio adjustments, chosen by Build.MANUFACTURER or Build.BRAND, when the
 * device opens, and undoes them through restore(), whose branches mirror those of set(). The
 * public INVALID flag turns both into no-ops, so flipping it while set() is in effect means
 * restore() never runs.
 */
package drarivia.key.audio.sdk;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import drarivia.key.audio.sdk.effect.HM1;
import drarivia.key.audio.sdk.effect.HTCOneX;
import drarivia.key.audio.sdk.effect.HuaWeiMT7;
import drarivia.key.audio.sdk.effect.HuaWeiP6;
import drarivia.key.audio.sdk.effect.Mi2;
import drarivia.key.audio.sdk.effect.Mi2A;
import drarivia.key.audio.sdk.effect.Mi3;
import drarivia.key.audio.sdk.log.L;

public class AudioEffectSetting
{
	public static boolean INVALID = false;	// 关闭AudioEffect设置

	public static void set(Context context)
	{
		if (INVALID) return;
		AudioManager audioMgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// Any exception is swallowed and also skips the rest of its branch: if Mi2.set throws,
		// Mi2A, Mi3 and HM1 are not applied.
		try
		{
			// Branches are exclusive and tested in order; HTC is matched by a case-sensitive
			// substring, the others by case-insensitive equality, and Coolpad by brand, reusing
			// the Mi2 routine.
			if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi"))
			{
				Mi2.set(context);
				Mi2A.set(audioMgr);
				Mi3.set();	
				HM1.set(audioMgr);
			}
			else if (Build.MANUFACTURER.contains("HTC"))
			{
				HTCOneX.set(audioMgr);
			}
			else if (Build.MANUFACTURER.equalsIgnoreCase("Huawei"))
			{
				HuaWeiP6.set(context);
				HuaWeiMT7.set(context);
			}
			else if (Build.BRAND.equalsIgnoreCase("Coolpad")) // 酷派
			{
				Mi2.set(context);
			}
		}
		catch (Exception e)
		{
		}
	}

	public static void restore()
	{
		if (INVALID) return;
		try
		{
			if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi"))
			{
				Mi2.restore();
				Mi2A.restore();
				Mi3.restore();
				HM1.restore();
			}
			else if (Build.MANUFACTURER.contains("HTC"))
			{
				HTCOneX.restore();
			}
			else if (Build.MANUFACTURER.equalsIgnoreCase("Huawei"))
			{
				HuaWeiP6.restore();
				HuaWeiMT7.restore();				
			}
			else if (Build.BRAND.equalsIgnoreCase("Coolpad"))
			{
				Mi2.restore();
			}
		}
		catch (Exception e)
		{
		}
	}

	private static void log(String msg){ L.d(AudioEffectSetting.class.getSimpleName(), msg); }
}
