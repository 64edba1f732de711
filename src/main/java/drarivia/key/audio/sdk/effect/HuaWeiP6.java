/*
 * Turns off the Dolby mobile effect through its system service and turns it back on later. set
 * finds the AIDL interface and its Stub by reflection and binds to the service. The effect is
 * switched off asynchronously in onServiceConnected, which converts the binder with asInterface
 * and records in needRestore whether the effect was on. restore turns the effect back on only if
 * it was on and the service is still connected, then unbinds and clears the flags.
 */
package drarivia.key.audio.sdk.effect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import drarivia.key.audio.sdk.log.L;

import java.lang.reflect.Method;

/**
 * Binds to the Dolby service, turns its effect off and restores it later.
 * 
 * HuaWeiP6.set(this);  
 * ...  
 * HuaWeiP6.restore();  
 * 
 */
public class HuaWeiP6
{
	private static Context mContext;
	private static boolean needRestore = false;
	
	private static Class clsDolby;
	private static Class clsDolbyStub;
	private static Method mtdAsInterface;
	private static Method mtdSetEffectOn;
	private static Method mtdGetEffectOn;
	
	private static Object objDolby;
	/**
	 * True from a successful bindService until restore; while it is true, further set calls are
	 * ignored.
	 */
	private static boolean isBind = false;
	private static ServiceConnection mConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			L.d("AudioEff", "onServiceConnected()");
			try {
				objDolby = mtdAsInterface.invoke(null, service);
				setEffectOff();
			} catch (Exception e) {
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// After a lost connection, restore skips re-enabling but still unbinds.
			objDolby = null;
		}
	};

	private static void setEffectOff() throws Exception
	{
		needRestore = false;
		// Only an effect that was on is turned off and marked for restore; an effect already off
		// is left alone.
		boolean onOff = (Boolean) mtdGetEffectOn.invoke(objDolby);
		if (onOff) {
			needRestore = true;
			mtdSetEffectOn.invoke(objDolby, false);
		}
	}
	
	public static synchronized void set(Context context)
	{
		if (context == null) {
			return;
		}
		if (isBind) {
			return;
		}
		mContext = context;
		try {
			clsDolby = Class.forName("android.media.dolby.IDolbyMobileSystemInterface");
			clsDolbyStub = Class.forName("android.media.dolby.IDolbyMobileSystemInterface$Stub");
			mtdAsInterface = clsDolbyStub.getDeclaredMethod("asInterface", IBinder.class);
			mtdSetEffectOn = clsDolby.getDeclaredMethod("setEffectOn", boolean.class);
			mtdGetEffectOn = clsDolby.getDeclaredMethod("getEffectOn");
			
			// Since Android 5.0 only an explicit intent binds a service: name the one that answers.
			Intent intent = new Intent("android.media.dolby.IDolbyMobileSystemInterface");
			ResolveInfo info = mContext.getPackageManager().resolveService(intent, 0);
			// If nothing resolves, the intent stays implicit; should bindService then throw, the
			// catch leaves isBind false.
			if (info != null) intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
			mContext.bindService(
					intent,
					mConnection, Context.BIND_AUTO_CREATE);
			isBind = true;
			L.d("AudioEff", "bindService....");
		} catch (Exception e) {
			isBind = false;
		}
	}
	
	public static synchronized void restore()
	{
		if (!isBind) {
			return;
		}
		try {
			if (needRestore) {
				if (objDolby != null) {
					mtdSetEffectOn.invoke(objDolby, true);
				}
			}
		} catch (Exception e) {
		}
		try {
			// Unbinding happens even if re-enabling failed, so a later set can bind again.
			mContext.unbindService(mConnection);
		} catch (Exception e) {
		}
		isBind = false;
		needRestore = false;
	}
}
