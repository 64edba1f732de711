/*
 * Runs one session with the key as a calling app would. A StandInKey is plugged into Robolectric's
 * audio shadows before openDevice, and two commands each get an echoed reply. Then a send with a
 * null command picks up a frame the key sends unprompted.
 */
package example;

import android.content.Context;

import drarivia.key.audio.sdk.AudioKeyDevice;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInKey;

/**
 * A calling app's part, run under Robolectric with the stand-in key in the jack:
 * mvn -B test -Dtest=AudioKeyExample
 */
@RunWith(RobolectricTestRunner.class)
public class AudioKeyExample
{
	/**
	 * Samples per wave: StandInKey draws its signal with it, and each send passes the same value
	 * for decoding.
	 */
	private static final int WAVE_CYCLE = 16;

	private static void send(String what, byte[] command) throws Exception
	{
		byte[] reply = new byte[255];
		// replyLen goes in as the buffer's size and, on a 0 return, comes back as the reply's
		// length.
		int[] replyLen = {reply.length};
		int ret = AudioKeyDevice.send(command, command == null ? 0 : command.length, reply, replyLen, WAVE_CYCLE, 0);
		System.out.println(what + ": " + (ret == 0
				? Arrays.toString(Arrays.copyOf(reply, replyLen[0]))
				: String.format("error %x", ret)));
	}

	@Test
	public void talkToTheKey() throws Exception
	{
		StandInKey key = new StandInKey(WAVE_CYCLE).plugIn();
		Context context = RuntimeEnvironment.getApplication();
		AudioKeyDevice.openDevice(context);

		send("reply to the first command", new byte[] {0x01, 0x02, 0x03, 0x04});
		send("reply to the second command", new byte[] {(byte) 0x80, 0x7F});

		key.sendUnprompted(new byte[] {0x0A, 0x0B, 0x0C});
		send("sent by the key unprompted", null);

		System.out.println("mic energy low: " + AudioKeyDevice.isDeviceMicLowEnergy());
		AudioKeyDevice.closeDevice();
	}
}
