/*
 * Tests the encrypted tuning file FTAudioKey.config in external storage as openDevice reads it,
 * judged by the static settings it leaves and by whether a send still gets its echo. The file is
 * DESede-encrypted under the key that native_method_2 fills in. A file that does not decrypt is
 * ignored, and decrypted text is kept so that it still applies after the file is deleted.
 * mProperties is cleared before each test and the statics are reset after it, since both outlast a
 * test.
 */
package drarivia.key.audio.sdk.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Environment;

import drarivia.key.audio.sdk.AudioKeyDevice;
import drarivia.key.audio.sdk.comm.AudioComm;
import drarivia.key.audio.sdk.comm.AudioPlayerStatic;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInKey;

/** The tuning file, through openDevice and a send. conf4=2 holds for the process: that test sorts last. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AudioKeyConfigTest
{
	private static final int CYCLE = 16;
	private static final byte[] CMD = {0x21, 0x43};
	private final Context context = RuntimeEnvironment.getApplication();
	private final File file = new File(Environment.getExternalStorageDirectory(), "FTAudioKey.config");
	private StandInKey key;

	@Before
	public void startAfresh()
	{
		AudioKeyConfig.mProperties = null;
		key = new StandInKey(CYCLE).plugIn();
	}

	@After
	public void defaults()
	{
		AudioKeyDevice.closeDevice();
		AudioComm.PLAYER_TYPE = 1;
		AudioComm.PLAY_DATA_APPEND_0 = true;
		AudioPlayerStatic.RATE = 44100;
	}

	private void writeTuningFile(String text) throws Exception
	{
		byte[] desKey = new byte[16];
		// The key comes from native_method_2 into a 16-byte buffer, so the file is encrypted under
		// the same key openDevice decrypts it with.
		AudioKeyDevice.native_method_2(new Properties(), desKey);
		Files.write(file.toPath(), DESede.encrypt(desKey, text.getBytes(), text.length()));
	}

	private byte[] openAndExchange(int timeout) throws Exception
	{
		AudioKeyDevice.openDevice(context);
		byte[] recv = new byte[16];
		int[] recvLen = {recv.length};
		int ret = AudioKeyDevice.send(CMD, CMD.length, recv, recvLen, CYCLE, timeout);
		return ret == 0 ? Arrays.copyOf(recv, recvLen[0]) : null;
	}

	@Test
	public void aFileThatDoesNotDecryptChangesNothing() throws Exception
	{
		Files.write(file.toPath(), "conf1=3\n".getBytes());
		assertArrayEquals(CMD, openAndExchange(0));
		assertNull(AudioKeyConfig.mProperties);
		assertEquals(1, AudioComm.PLAYER_TYPE);
	}

	@Test
	public void bSavedTextAppliesWhenTheFileIsGone() throws Exception
	{
		writeTuningFile("conf1=4\nconf2=2\nconf3=1\n");
		AudioKeyDevice.openDevice(context);
		AudioKeyDevice.closeDevice();
		file.delete();
		AudioKeyConfig.mProperties = null;

		assertArrayEquals(CMD, openAndExchange(0));
		// conf1=4 picks player type 4, conf2=2 sets the static player's rate to 22050, and conf3=1
		// turns PLAY_DATA_APPEND_0 off.
		assertEquals(4, AudioComm.PLAYER_TYPE);
		assertEquals(22050, AudioPlayerStatic.RATE);
		assertFalse(AudioComm.PLAY_DATA_APPEND_0);
	}

	@Test
	public void cConf4LetsAKeyOnAReversedLineBeHeardAndConf1PicksThePlayer() throws Exception
	{
		key.reversed = true;
		// Without conf4 the reversed key is not heard within 600 ms, so the send fails; after
		// conf4=2 the same key's echo comes through.
		assertNull(openAndExchange(600));
		AudioKeyDevice.closeDevice();

		writeTuningFile("conf1=2\nconf4=2\n");
		assertArrayEquals(CMD, openAndExchange(0));
		assertEquals(2, AudioComm.PLAYER_TYPE);
	}
}
