package drarivia.key.audio.sdk.effect;

import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts a request to disable Dolby; nothing is restored.
 * 
 * Mi2_Old.set(this);  
 * ...  
 * Mi2_Old.restore();  
 */
public class Mi2_Old
{
	private static Context mContext = null;
	
	public static void set(Context context)
	{
		mContext = context;
		Intent intent = new Intent("com.xiaomi.action_dolby_update");
		intent.putExtra("enable", 0);
		context.sendBroadcast(intent);
	}
	
	public static void restore()
	{
	}
}
