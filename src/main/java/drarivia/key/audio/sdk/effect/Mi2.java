/*
 * Turns off the Dolby "IDs" sound feature through its system service and turns it back on later.
 * set finds the interface, its Stub and the getter and setter by reflection, then binds.
 * onServiceConnected converts the binder and calls setDsOff, which records in needRestore whether
 * the feature was on. restore re-enables the feature only if it was on and the service is still
 * connected, then always unbinds and clears the flags.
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
 * Binds to the Dolby "IDs" service, turns it off and restores it later.
 * 
 * Mi2.set(this);  
 * ...  
 * Mi2.restore();  
 * 
 */
public class Mi2
{
	private static Context mContext;
	private static boolean needRestore = false;
	
	private static Class clsIDs;
	private static Class clsIDsStub;
	private static Method mtdAsInterface;
	private static Method mtdSetDs;
	private static Method mtdGetDs;
	
	private static Object objIDs;
	private static boolean isBind = false;
	private static ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			L.d("AudioEff", "onServiceConnected()");
			try {
				objIDs = mtdAsInterface.invoke(null, service);
				setDsOff();
			} catch (Exception e) {
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			objIDs = null;
		}
	};
	
	private static void setDsOff() throws Exception
	{
		needRestore = false;
		boolean[] isOn = new boolean[1];
		// getDsOn reports through a one-element array and returns a status. The array is wrapped
		// so that it is passed as the single argument and the service can fill isOn[0].
		int ret = (Integer) mtdGetDs.invoke(objIDs, new Object[] {isOn});
		// The feature is changed only when the status is 0 and it is on; status 0 with isOn[0]
		// false leaves it alone, and nothing is restored.
		if (ret == 0) {
			if (isOn[0]) {
				needRestore = true;
				mtdSetDs.invoke(objIDs, false);
			}
		}
	}
	
	public static synchronized void set(Context context)
	{
		if (context == null) {
			return;
		}
		// Already bound: the earlier binding still owns mConnection, so a second bind is skipped.
		if (isBind) {
			return;
		}
		mContext = context;
		try {
			clsIDs = Class.forName("android.dolby.IDs");
			clsIDsStub = Class.forName("android.dolby.IDs$Stub");
			mtdAsInterface = clsIDsStub.getDeclaredMethod("asInterface", IBinder.class);
			mtdSetDs = clsIDs.getDeclaredMethod("setDsOn", boolean.class);
			mtdGetDs = clsIDs.getDeclaredMethod("getDsOn", boolean[].class);
			
			// Since Android 5.0 only an explicit intent binds a service: name the one that answers.
			Intent intent = new Intent("android.dolby.IDs");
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
				// objIDs is null if the service disconnected, and re-enabling is then skipped.
				if (objIDs != null) {
					mtdSetDs.invoke(objIDs, true);
				}
			}
		} catch (Exception e) {
		}
		try {
			mContext.unbindService(mConnection);
		} catch (Exception e) {
		}
		// Cleared after unbinding so that set can bind again.
		isBind = false;
		needRestore = false;
	}
}
