/*
 * Checks ScreenLockHelper: hasPermission answers by what the app's manifest requests, and
 * keepAwake acquires a single wake lock however often it is called, until stopAwake releases it.
 */
package drarivia.key.audio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockHelperTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void hasPermissionIsWhatTheManifestRequests()
	{
		// The test app's manifest requests WAKE_LOCK but not CAMERA.
		assertTrue(ScreenLockHelper.hasPermission(context, Manifest.permission.WAKE_LOCK));
		assertFalse(ScreenLockHelper.hasPermission(context, Manifest.permission.CAMERA));
	}

	@Test
	public void keepAwakeHoldsTheLockOnceUntilStopAwake()
	{
		ScreenLockHelper helper = ScreenLockHelper.getInstance(context);
		helper.keepAwake();
		helper.keepAwake();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// A hold count of 1 after two keepAwake calls shows that the second call did not acquire
		// again.
		assertEquals(1, shadowOf(lock).getTimesHeld());
		helper.stopAwake();
		assertFalse(lock.isHeld());
	}
}
