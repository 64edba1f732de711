/*
 * Process-wide singleton holding a screen wake lock that openDevice acquires and closeDevice
 * releases. The lock exists only if the manifest requests WAKE_LOCK, which is checked once with
 * the first context passed to getInstance; without it, keepAwake and stopAwake do nothing.
 */
package drarivia.key.audio.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;

public class ScreenLockHelper
{
	private static ScreenLockHelper instance = null;
	private PowerManager.WakeLock mWakeLock;
	private boolean mIsAwake;
	
	/**
	 * Checks only the permissions the package declares, not whether they are granted; null
	 * arguments or an unknown package give false.
	 */
	public static boolean hasPermission(Context context, String permission)
	{
		if (context != null && permission != null)
		{
			PackageManager pkgMgr = context.getPackageManager();
			PackageInfo pkgInfo = null;
			try
			{
				pkgInfo = pkgMgr.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			} 
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
				return false;
			}
			if (pkgInfo.requestedPermissions != null && pkgInfo.requestedPermissions.length > 0)
			{
				for (String p : pkgInfo.requestedPermissions)
				{
					if (permission.equals(p)) return true;
				}
				return false;
			}
			else
			{
				return false;
			}
		}
		return false;
	}

	synchronized public static ScreenLockHelper getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new ScreenLockHelper(context);
		}
		return instance;
	}
	
	private ScreenLockHelper(Context context)
	{
		if (hasPermission(context, android.Manifest.permission.WAKE_LOCK))
		{
			PowerManager powerMgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = powerMgr.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "");
		}
		else
		{
			System.out.println("need permission WAKE_LOCK.");
		}		
	}
	
	synchronized public void keepAwake()
	{
		// mIsAwake keeps acquire and release paired, so repeated keepAwake calls need only one
		// stopAwake.
		if (mWakeLock != null && !mIsAwake)
		{
			mWakeLock.acquire();
			mIsAwake = true;
		}
	}
	synchronized public void stopAwake()
	{
		if (mWakeLock != null && mIsAwake)
		{
			mWakeLock.release();
			mIsAwake = false;
		}
	}
}
