/*
 * Exercises the decoder behind AudioKeyDevice.native_method_1 on PCM built by StandInKey.frame and
 * signal, plus one AudioRecorder.recv with the key plugged in. The decoder keeps state across
 * calls, so a frame fed in chunks is reported stage by stage, and each test first clears that
 * state with a bad parameter. recvLen[0] goes in as the room in recv and comes out as the data
 * length.
 */
package drarivia.key.audio.sdk.comm;

import static drarivia.key.audio.sdk.comm.AudioRecorder.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import drarivia.key.audio.sdk.AudioKeyDevice;

import java.util.Arrays;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import standin.StandInKey;

/**
 * The decoder's rules, through native_method_1 on signal that the stand-in key writes. Reversed
 * polarity holds for the process once set, so that test sorts last.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DecoderTest
{
	/**
	 * Each bit is one wave of CYCLE samples of two bytes, so one bit takes 16 bytes of PCM.
	 */
	private static final int CYCLE = 8;
	private static final byte[] DATA = {0x01, (byte) 0xFE, 0x5A, 0x00, 0x33};

	private final StandInKey key = new StandInKey(CYCLE);
	private final byte[] recv = new byte[16];
	private final int[] recvLen = {16};

	@Before
	public void startAfresh()
	{
		// A bad parameter makes the decoder drop whatever an earlier test left.
		assertEquals(ERR_INVALID_PARAMETER, decode(new byte[4], 3));
	}

	private int decode(byte[] pcm, int waveCycle)
	{
		return AudioKeyDevice.native_method_1(pcm, pcm.length, waveCycle, recv, recvLen);
	}

	private static byte[] join(byte[]... parts)
	{
		byte[] all = new byte[0];
		for (byte[] part : parts)
		{
			int at = all.length;
			all = Arrays.copyOf(all, at + part.length);
			System.arraycopy(part, 0, all, at, part.length);
		}
		return all;
	}

	@Test
	public void aFrameSplitOverChunksIsDecodedWhenItsLastBitArrives()
	{
		byte[] pcm = join(new byte[100], key.frame(DATA), new byte[100]);
		// cell is one bit's worth of PCM. DATA's frame is 8 bytes, or 64 bits, after 100 silent
		// bytes: bits 0 to 11 leave the header incomplete, bits up to 30 leave the data
		// incomplete, and the rest completes the frame.
		int cell = CYCLE * 2;
		assertEquals(ERR_NO_HEADER, decode(Arrays.copyOf(pcm, 100), CYCLE));
		assertEquals(ERR_HEADER_INCOMPLETE, decode(Arrays.copyOfRange(pcm, 100, 100 + 12 * cell), CYCLE));
		assertEquals(ERR_DATA_INCOMPLETE, decode(Arrays.copyOfRange(pcm, 100 + 12 * cell, 100 + 30 * cell), CYCLE));
		assertEquals(0, decode(Arrays.copyOfRange(pcm, 100 + 30 * cell, pcm.length), CYCLE));
		assertArrayEquals(DATA, Arrays.copyOf(recv, recvLen[0]));
	}

	@Test
	public void faultsInAFrameAreReported()
	{
		byte[] frame = key.frame(DATA);
		assertEquals("broke off", ERR_BAD_DATA,
				decode(join(Arrays.copyOf(frame, frame.length / 2), new byte[CYCLE * 4]), CYCLE));
		// Sync, length 2, two data bytes and check byte 0x31, while the XOR of the length and data
		// is 0x32, so only the check fails.
		byte[] badCheck = {(byte) 0xA5, 2, 0x10, 0x20, 0x31};
		assertEquals(ERR_BAD_CHECKSUM, decode(key.signal(badCheck), CYCLE));
		// With recvLen[0] one byte short of DATA, the complete frame does not fit in recv.
		recvLen[0] = DATA.length - 1;
		assertEquals(ERR_INSUFFICIENT_BUFFER, decode(frame, CYCLE));
	}

	@Test
	public void badParametersAreRefused()
	{
		byte[] frame = key.frame(DATA);
		assertEquals(ERR_INVALID_PARAMETER, decode(frame, 7));
		assertEquals(ERR_INVALID_PARAMETER, decode(frame, 0));
		assertEquals(ERR_INVALID_PARAMETER, AudioKeyDevice.native_method_1(null, 0, CYCLE, recv, recvLen));
		assertEquals(ERR_INVALID_PARAMETER, AudioKeyDevice.native_method_1(frame, frame.length + 2, CYCLE, recv, recvLen));
		assertEquals(ERR_INVALID_PARAMETER, AudioKeyDevice.native_method_1(frame, frame.length, CYCLE, recv, new int[0]));
	}

	@Test
	public void recvBeforeAnyOtherRecorderCallReadsTheKey() throws Exception
	{
		key.plugIn();
		// The key speaks well after the trial read that starts recording.
		new Thread(() ->
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
			}
			key.sendUnprompted(DATA);
		}).start();
		try
		{
			// The 3000 ms timeout outlasts the one-second delay. release sits in finally because
			// the recorder is a process-wide instance that later tests reuse.
			AudioRecorder.getInstance().recv(recv, recvLen, CYCLE, 3000);
			assertArrayEquals(DATA, Arrays.copyOf(recv, recvLen[0]));
		}
		finally
		{
			AudioRecorder.getInstance().release();
		}
	}

	@Test
	public void zReversedLineIsReadOnlyAfterNativeMethod3()
	{
		// The same PCM is decoded twice, and only the call between the two decodes changes the
		// outcome.
		key.reversed = true;
		byte[] pcm = join(key.frame(DATA), new byte[CYCLE * 4]);
		assertEquals(ERR_NO_HEADER, decode(pcm, CYCLE));
		AudioKeyDevice.native_method_3();
		assertEquals(0, decode(pcm, CYCLE));
		assertArrayEquals(DATA, Arrays.copyOf(recv, recvLen[0]));
	}
}
