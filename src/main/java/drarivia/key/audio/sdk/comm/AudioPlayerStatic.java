/*
 * Plays one buffer through an AudioTrack in static mode, where all data is written before play()
 * starts output. The track is built lazily in onPrePlay, sized to at least the data length, and
 * released in onPostSend, so each send gets a fresh track that fits its buffer. Rate, channel,
 * format and mode come from the public static fields, and the stream comes from
 * AudioComm.AUDIO_STREAM_TYPE, when the track is built.
 */
package drarivia.key.audio.sdk.comm;

import android.media.AudioFormat;
import android.media.AudioTrack;

import drarivia.key.audio.sdk.AudioCommErr;
import drarivia.key.audio.sdk.AudioKeyExcep;
import drarivia.key.audio.sdk.log.L;

public class AudioPlayerStatic implements IAudioPlayer
{
	private static AudioPlayerStatic instance;
	public static int 		RATE 	= 44100;
	public static int 		CHANNEL = AudioFormat.CHANNEL_OUT_STEREO;
	public static int 		FORMAT 	= AudioFormat.ENCODING_PCM_8BIT;
	public static int 		MODE 	= AudioTrack.MODE_STATIC;			//STATIC

	private AudioTrack 	mAudioTrack = null;
	private int 		mPlayDataLen;
	private int 		mBufSize;
	private byte[] 	mPlayData;

	private AudioPlayerStatic(){}
	synchronized public static AudioPlayerStatic getInstance()
	{
		if (instance == null) instance = new AudioPlayerStatic();
		return instance;
	}

	@Override
	public void onCreate()
	{
	}
	
	@Override
	public void onDestroy()
	{
		release();
	}
	
	
	public void init(int playDataLen) throws AudioKeyExcep
	{
		//注意：之前未release的话，mAudioTrack有可能不为null，故应该判断。
		if (mAudioTrack == null)	
		{
			mPlayDataLen = playDataLen;
			initTrack();
		}
	}
	
	private void initTrack() throws AudioKeyExcep
	{
		initTrack(RATE, CHANNEL, FORMAT);
	}
	
	private synchronized void initTrack(int rate, int channel, int format) throws AudioKeyExcep
	{
		int minBufSize = AudioTrack.getMinBufferSize(rate, channel, format);
		if (minBufSize < 0){throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_PLAYER_INIT);}
		log("getMinBufferSize()=" + minBufSize);
			
		// A static track must hold the whole clip, so the buffer takes the larger of the platform
		// minimum and the data length: a 4196-byte padded command gets 4196 bytes whenever the
		// minimum is smaller.
		mBufSize = Math.max(minBufSize, mPlayDataLen);
		mAudioTrack = new AudioTrack(
				AudioComm.AUDIO_STREAM_TYPE, 		//streamType
				rate,			//sampleRateInHz
				channel,			//channelConfig
				format, 			//audioFormat
				mBufSize, 		//bufferSizeInBytes
				MODE			//static or streamable
		);
		// Construction can yield a track that failed to initialise without throwing; it is
		// released before ERR_AUDIO_PLAYER_INIT is thrown.
		if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) 
		{
			release();
			throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_PLAYER_INIT);
		}
	}
	
	public synchronized void release()
	{
		log("release() - null ? " + (mAudioTrack == null));
		if (mAudioTrack != null) 
		{
			// pause() throws on a track that never initialised or holds no data yet.
			if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) mAudioTrack.pause();
			mAudioTrack.release();
			mAudioTrack = null;
		}
	}
	
	public void stopPlaying()
	{
		if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
		{
			mAudioTrack.stop();
		}
	}
	
	public synchronized int play(byte[] data, int len) throws AudioKeyExcep
	{
		// A zero length returns 0 without touching the track.
		if (len == 0) return 0;
		log("play() - enter : bufSize=" + mBufSize + ",len="+len);
		mPlayData = data;
		mPlayDataLen = len;
		
		try
		{
			log("play() - write : len=" + mPlayDataLen);
			// In static mode the write must come before play(); every exception in this block,
			// including the negative-count one and failures from play(), surfaces as
			// ERR_AUDIO_PLAYER_WRITE.
			int n = mAudioTrack.write(mPlayData, 0, mPlayDataLen);
			log("play() - write : return=" + n);
			if (n < 0) throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_PLAYER_WRITE);
			mAudioTrack.play();
			log("play() - end.");
			return 0;
		}
		catch(Exception e)
		{
			throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_PLAYER_WRITE);
		}
	}
	
    private static void log(String msg) 
	{
		L.d("AudioPlayer", msg) ;
	}

	@Override
	public void onPrePlay(byte[] data, int dataLen) throws AudioKeyExcep
	{
		init(dataLen);
	}
	@Override
	public void onPlay(byte[] data, int dataLen) throws AudioKeyExcep 
	{
		play(data, dataLen);
	}
	@Override
	public void onPostPlay()
	{
	}
	@Override
	public void onPostSend() 
	{
		// Releasing here, after AudioComm has also finished recording, keeps the track alive for
		// the whole exchange and lets the next send build one sized to its data.
		release();
	}
}
