/*
 * A plain stand-in for the hardware key in the audio jack, so that tests and the example run the
 * real exchange under Robolectric. It is not the key: it hears what the phone plays through
 * ShadowAudioTrack, and after a turnaround answers on the microphone through ShadowAudioRecord
 * with one frame of the uplink signal (../shared/uplink.md) holding the command less its trailing
 * zero bytes.
 */
package standin;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

public class StandInKey implements ShadowAudioTrack.OnAudioDataWrittenListener,
		ShadowAudioRecord.AudioRecordSourceProvider
{
	private static final long TURNAROUND_MS = 200;

	/** Peak of the square wave; under 8192 the phone finds the key weak, 0 is a silent key. */
	public int amplitude = 16000;
	/** A line that reaches the microphone with its polarity reversed. */
	public boolean reversed = false;

	private final int waveCycle;
	private final ByteArrayOutputStream heard = new ByteArrayOutputStream();
	private byte[] unprompted;
	private long lastWrite;
	private byte[] speech = new byte[0];
	private int spoken;

	public StandInKey(int waveCycle)
	{
		this.waveCycle = waveCycle;
	}

	/** Plugs the key in: it hears every AudioTrack and speaks into every AudioRecord made after. */
	public StandInKey plugIn()
	{
		ShadowAudioTrack.addAudioDataListener(this);
		ShadowAudioRecord.setSourceProvider(this);
		return this;
	}

	/** Makes the key send a frame of data on its own, after a turnaround. */
	public synchronized void sendUnprompted(byte[] data)
	{
		unprompted = data.clone();
		lastWrite = now();
	}

	/** The signal of one frame of data: sync, length, data, check byte. */
	public byte[] frame(byte[] data)
	{
		byte[] raw = new byte[data.length + 3];
		raw[0] = (byte) 0xA5;
		raw[1] = (byte) data.length;
		byte check = raw[1];
		for (int i = 0; i < data.length; i++)
		{
			raw[i + 2] = data[i];
			check ^= data[i];
		}
		raw[raw.length - 1] = check;
		return signal(raw);
	}

	/** The signal of these bytes, as they are, most significant bit first. */
	public byte[] signal(byte[] raw)
	{
		byte[] pcm = new byte[raw.length * 8 * waveCycle * 2];
		int n = 0;
		for (byte b : raw)
		{
			for (int bit = 7; bit >= 0; bit--)
			{
				int first = ((b >> bit) & 1) == 1 ? amplitude : -amplitude;
				if (reversed) first = -first;
				for (int i = 0; i < waveCycle; i++)
				{
					int sample = i < waveCycle / 2 ? first : -first;
					pcm[n++] = (byte) sample;
					pcm[n++] = (byte) (sample >> 8);
				}
			}
		}
		return pcm;
	}

	@Override
	public synchronized void onAudioDataWritten(AudioTrack track, byte[] audioData, AudioFormat format)
	{
		heard.write(audioData, 0, audioData.length);
		lastWrite = now();
	}

	/** Starts the answer once the phone has been quiet for a turnaround. */
	private synchronized void answerIfDue()
	{
		if (now() - lastWrite < TURNAROUND_MS) return;
		byte[] command = heard.toByteArray();
		heard.reset();
		int len = command.length;
		while (len > 0 && command[len - 1] == 0) len--;
		byte[] data = unprompted;
		unprompted = null;
		if (data == null && len > 0)
		{
			data = new byte[Math.min(len, 255)];
			System.arraycopy(command, 0, data, 0, data.length);
		}
		if (data == null) return;
		speech = frame(data);
		spoken = 0;
	}

	private static long now()
	{
		return System.nanoTime() / 1000000;
	}

	@Override
	public ShadowAudioRecord.AudioRecordSource get(final AudioRecord record)
	{
		return new ShadowAudioRecord.AudioRecordSource()
		{
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking)
			{
				// As a microphone does, a read lasts as long as the samples it returns.
				long micros = 1000000L * (sizeInBytes / 2) / record.getSampleRate();
				try
				{
					Thread.sleep(micros / 1000, (int) (micros % 1000) * 1000);
				}
				catch (InterruptedException e)
				{
					return 0;
				}
				synchronized (StandInKey.this)
				{
					answerIfDue();
					int n = Math.min(sizeInBytes, speech.length - spoken);
					System.arraycopy(speech, spoken, audioData, offsetInBytes, n);
					Arrays.fill(audioData, offsetInBytes + n, offsetInBytes + sizeInBytes, (byte) 0);
					spoken += n;
				}
				return sizeInBytes;
			}
		};
	}
}
