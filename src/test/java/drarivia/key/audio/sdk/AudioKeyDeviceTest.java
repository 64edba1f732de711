/*
 * Tests AudioKeyDevice end to end under Robolectric, with a fresh StandInKey plugged in before
 * each test. The key answers each played command, less its trailing zero bytes, with one framed
 * reply on the microphone, so a working send returns its own command. The tests cover normal and
 * failing sends, player set-up, effects, mic energy, stored parameters and toasts. PLAYER_TYPE and
 * ENABLE_TOAST are static and last for the process, so @After closes the device and puts both
 * back.
 */
package drarivia.key.audio.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.audiofx.DiracSound;
import android.os.Looper;

import drarivia.key.audio.sdk.comm.AudioComm;
import drarivia.key.audio.sdk.comm.AudioPlayerFactory;
import drarivia.key.audio.sdk.comm.AudioPlayerStatic;
import drarivia.key.audio.sdk.comm.AudioPlayerStreamMinBuf;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import standin.StandInKey;

@RunWith(RobolectricTestRunner.class)
public class AudioKeyDeviceTest
{
	/**
	 * Samples per wave for both the key's signal and each send; the two must agree for the reply
	 * to decode.
	 */
	static final int CYCLE = 16;
	private final Context context = RuntimeEnvironment.getApplication();
	private StandInKey key;

	@Before
	public void plugIn()
	{
		key = new StandInKey(CYCLE).plugIn();
	}

	@After
	public void close()
	{
		AudioKeyDevice.closeDevice();
		AudioComm.PLAYER_TYPE = AudioPlayerFactory.TYPE_DEFAULT;
		AudioKeyDevice.ENABLE_TOAST = true;
	}

	/** Sends cmd through the open device and returns the reply, or null on an error code. */
	static byte[] exchange(byte[] cmd, int timeout)
	{
		byte[] recv = new byte[255];
		int[] recvLen = {recv.length};
		// A null cmd is passed with length 0; such a send only picks up what the key sends, as
		// receiveOnlySendPicksUpWhatTheKeySendsUnprompted shows.
		int ret = AudioKeyDevice.send(cmd, cmd == null ? 0 : cmd.length, recv, recvLen, CYCLE, timeout);
		return ret == 0 ? Arrays.copyOf(recv, recvLen[0]) : null;
	}

	@Test
	public void sendGetsTheKeysAnswerWithMediaVolumeRaisedUntilClose() throws Exception
	{
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int before = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		AudioKeyDevice.openDevice(context);

		byte[] cmd = {0x10, 0x20, 0x30, 0x41};
		assertArrayEquals(cmd, exchange(cmd, 0));
		// While the device is open, the music stream is held at its maximum; close puts back the
		// volume read before open.
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), am.getStreamVolume(AudioManager.STREAM_MUSIC));

		AudioKeyDevice.closeDevice();
		assertEquals(before, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void receiveOnlySendPicksUpWhatTheKeySendsUnprompted() throws Exception
	{
		AudioKeyDevice.openDevice(context);
		byte[] data = {7, 7, 0, 1};
		key.sendUnprompted(data);
		assertArrayEquals(data, exchange(null, 0));
	}

	@Test
	public void sendAfterCloseDeviceIsRefused() throws Exception
	{
		AudioKeyDevice.openDevice(context);
		AudioKeyDevice.closeDevice();
		assertEquals(AudioCommErr.ERR_AUDIO_DEVICE_CLOSE,
				AudioKeyDevice.send(new byte[] {1}, 1, new byte[8], new int[] {8}, CYCLE, 0));
	}

	@Test
	public void silentKeyGivesNoWaveAndTheEmptyRecordingHint() throws Exception
	{
		// With amplitude 0 every sample the key gives is zero, so the 500 ms send hears no wave.
		// The hint toast is posted to the main looper, hence the idle before it is read.
		key.amplitude = 0;
		AudioKeyDevice.openDevice(context);
		assertEquals(AudioCommErr.ERR_AUDIO_NO_WAVE,
				AudioKeyDevice.send(new byte[] {1, 2}, 2, new byte[8], new int[] {8}, CYCLE, 500));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("录音数据为空，请检查录音权限！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void everyPlayerTypeCarriesAnExchange() throws Exception
	{
		// Each player type gets a fresh open, so the type change takes effect. The command carries
		// the type, so a failed echo shows which player broke.
		for (int type = 1; type <= 5; type++)
		{
			AudioComm.PLAYER_TYPE = type;
			AudioKeyDevice.openDevice(context);
			byte[] cmd = {(byte) type, 0x55, (byte) 0x80, 0x01};
			assertArrayEquals("player " + type, cmd, exchange(cmd, 0));
			AudioKeyDevice.closeDevice();
		}
	}

	@Test
	public void aPlayerThatFailsToSetUpIsReportedAndTheNextSendWorks() throws Exception
	{
		AudioKeyDevice.openDevice(context);
		byte[] cmd = {0x21, 0x43, 0x65, 0x07, 0x21, 0x43, 0x65, 0x07};
		try
		{
			// A failed write is reported as ERR_AUDIO_PLAYER_WRITE but leaves the device open, so
			// restoring 8-bit lets the next exchange in the same session succeed.
			AudioPlayerStatic.FORMAT = AudioFormat.ENCODING_PCM_FLOAT;	// write(byte[]) refuses it
			assertEquals(AudioCommErr.ERR_AUDIO_PLAYER_WRITE, AudioKeyDevice.send(cmd, 8, new byte[8], new int[] {8}, CYCLE, 0));
			AudioPlayerStatic.FORMAT = AudioFormat.ENCODING_PCM_8BIT;
			assertArrayEquals(cmd, exchange(cmd, 0));

			AudioKeyDevice.closeDevice();
			AudioKeyDevice.openDevice(context);
			AudioComm.PLAYER_TYPE = AudioPlayerFactory.TYPE_STREAM_MIN_BUF;
			// This failure comes at player set-up and is reported as ERR_AUDIO_PLAYER_INIT;
			// switching to the static player brings the echo back without reopening.
			AudioPlayerStreamMinBuf.RATE = 1;	// no such rate
			assertEquals(AudioCommErr.ERR_AUDIO_PLAYER_INIT, AudioKeyDevice.send(cmd, 8, new byte[8], new int[] {8}, CYCLE, 0));
			AudioComm.PLAYER_TYPE = AudioPlayerFactory.TYPE_STATIC;
			assertArrayEquals(cmd, exchange(cmd, 0));
		}
		finally
		{
			// Both fields are static, so they are reset even when an assert fails, or later tests
			// would inherit a broken player.
			AudioPlayerStatic.FORMAT = AudioFormat.ENCODING_PCM_8BIT;
			AudioPlayerStreamMinBuf.RATE = 44100;
		}
	}

	@Test
	public void openThatCannotRecordPutsTheEffectsBack() throws Exception
	{
		ShadowBuild.setManufacturer("Xiaomi");
		DiracSound dirac = new DiracSound(0, 0);
		dirac.setMusic(1);
		// A microphone that gives no samples.
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource()
		{
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking)
			{
				return 0;
			}
		});
		// The new source provider replaces the key's, so open's recording reads no samples. open
		// throws AudioKeyExcep with ERR_AUDIO_RECORD_READ, and the music mode is back at 1
		// afterwards.
		try
		{
			AudioKeyDevice.openDevice(context);
			fail();
		}
		catch (AudioKeyExcep e)
		{
			assertEquals(AudioCommErr.ERR_AUDIO_RECORD_READ, e.code);
		}
		assertEquals(1, dirac.getMusic());
	}

	@Test
	public void micEnergyIsLowOnlyForAWeakKey() throws Exception
	{
		AudioKeyDevice.openDevice(context);
		// The flag is read after each exchange, so it follows the latest reply: a 4000 peak sets
		// it and a 16000 peak clears it.
		key.amplitude = 4000;
		exchange(new byte[] {3, 3}, 0);
		assertTrue(AudioKeyDevice.isDeviceMicLowEnergy());
		key.amplitude = 16000;
		exchange(new byte[] {3, 3}, 0);
		assertFalse(AudioKeyDevice.isDeviceMicLowEnergy());
	}

	@Test
	public void storedParametersComeBackUpToABadEntry() throws Exception
	{
		AudioKeyDevice.openDevice(context);
		AudioKeyDevice.setP("tune", new int[] {3, -1, 20});
		int[] p = new int[3];
		AudioKeyDevice.getP("tune", p);
		assertArrayEquals(new int[] {3, -1, 20}, p);

		// getP reads the comma list saved under preferences "bad", key "p", parsing entries in
		// order until one fails: "5,x,9" puts 5 in p[0], stops at x and leaves the rest as they
		// were.
		context.getSharedPreferences("bad", Context.MODE_PRIVATE).edit().putString("p", "5,x,9").commit();
		p = new int[] {0, 0, 0};
		AudioKeyDevice.getP("bad", p);
		assertArrayEquals(new int[] {5, 0, 0}, p);

		// With nothing stored, p keeps its values.
		p = new int[] {1, 2};
		AudioKeyDevice.getP("nothing", p);
		assertArrayEquals(new int[] {1, 2}, p);
	}

	@Test
	public void toastShowsItsTextUnlessToastsAreOff() throws Exception
	{
		AudioKeyDevice.openDevice(context);
		AudioKeyDevice.toastOnUIThread("hello");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());

		// With ENABLE_TOAST off, the second toast never shows, so the count stays at the one from
		// "hello".
		AudioKeyDevice.ENABLE_TOAST = false;
		AudioKeyDevice.toastOnUIThread("quiet");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
