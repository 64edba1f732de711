/*
 * Checks that AudioEffectSetting.set switches a phone's sound effects off for the session and that
 * restore switches them back, with the effects chosen by manufacturer and brand. Before each test,
 * maker services are bound to their intents and every effect starts on: both services on, music
 * mode 1, the audio parameters enabled and dts mode 3. Each set is followed by idling the main
 * looper, so anything it posted there has run before the checks. INVALID is static, so @After
 * clears it, or it would stop set and restore in later tests.
 */
package drarivia.key.audio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.dolby.IDs;
import android.media.AudioManager;
import android.media.audiofx.DiracSound;
import android.media.dolby.IDolbyMobileSystemInterface;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AudioEffectSettingTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	private final IDs.Service ids = new IDs.Service(true);
	private final IDolbyMobileSystemInterface.Service dolby = new IDolbyMobileSystemInterface.Service(true);
	/**
	 * The music mode is one static value, so this instance reads whatever AudioEffectSetting sets
	 * through its own.
	 */
	private final DiracSound dirac = new DiracSound(0, 0);

	@Before
	public void phoneWithEffectsOn()
	{
		offer("android.dolby.IDs", ids);
		offer("android.media.dolby.IDolbyMobileSystemInterface", dolby);
		dirac.setMusic(1);
		am.setParameters("dirac_enabled=1;dirac=1");
		Settings.System.putInt(context.getContentResolver(), "dts_mode", 3);
	}

	@After
	public void valid()
	{
		AudioEffectSetting.INVALID = false;
	}

	/** The maker's service, installed on the phone for its action and ready to bind. */
	private void offer(String action, IBinder service)
	{
		// Any package name works: lookup goes by the action through the intent filter, and binding
		// that intent returns the given binder.
		ComponentName name = new ComponentName("stand.in", action);
		shadowOf(context.getPackageManager()).addServiceIfNotPresent(name);
		shadowOf(context.getPackageManager()).addIntentFilterForService(name, new IntentFilter(action));
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(action).setComponent(name), name, service);
	}

	private void set()
	{
		AudioEffectSetting.set(context);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int dtsMode()
	{
		return Settings.System.getInt(context.getContentResolver(), "dts_mode", -1);
	}

	@Test
	public void xiaomiEffectsGoOffForTheSessionAndBackOn()
	{
		ShadowBuild.setManufacturer("Xiaomi");
		set();
		assertFalse(ids.on);
		assertEquals(0, dirac.getMusic());
		assertEquals("dirac_enabled=0;dirac=0", am.getParameters("dirac_enabled;dirac"));

		AudioEffectSetting.restore();
		assertTrue(ids.on);
		assertEquals(1, dirac.getMusic());
		assertEquals("dirac_enabled=1;dirac=1", am.getParameters("dirac_enabled;dirac"));
	}

	@Test
	public void huaweiDolbyAndDtsGoOffAndBackOn()
	{
		ShadowBuild.setManufacturer("Huawei");
		set();
		assertFalse(dolby.on);
		assertEquals(0, dtsMode());
		AudioEffectSetting.restore();
		assertTrue(dolby.on);
		assertEquals(3, dtsMode());
	}

	@Test
	public void coolpadDolbyIdsGoOffAndBackOn()
	{
		ShadowBuild.setManufacturer("YuLong");
		ShadowBuild.setBrand("Coolpad");
		set();
		assertFalse(ids.on);
		AudioEffectSetting.restore();
		assertTrue(ids.on);
	}

	@Test
	public void otherMakersChangeNothingAndInvalidStopsBothCalls()
	{
		// With a maker that has no case, set changes nothing. Then, with INVALID true, even a
		// known maker's set is refused, so every effect keeps the values from phoneWithEffectsOn.
		ShadowBuild.setManufacturer("Other");
		set();
		ShadowBuild.setManufacturer("Xiaomi");
		AudioEffectSetting.INVALID = true;
		set();
		assertTrue(ids.on && dolby.on);
		assertEquals(1, dirac.getMusic());
		assertEquals(3, dtsMode());
		assertEquals("dirac_enabled=1;dirac=1", am.getParameters("dirac_enabled;dirac"));

		AudioEffectSetting.INVALID = false;
		set();
		// restore under INVALID also does nothing, so the IDs service stays off from the set just
		// before it; the last restore, with INVALID cleared, turns it back on.
		AudioEffectSetting.INVALID = true;
		AudioEffectSetting.restore();
		assertFalse(ids.on);
		AudioEffectSetting.INVALID = false;
		AudioEffectSetting.restore();
	}
}
