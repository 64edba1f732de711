/*
 * Runs one play-and-record exchange for AudioKeyDevice. The recorder starts in onCreate and is
 * restarted before each receive, while onPreSend creates the player lazily and keeps it for the
 * life of this instance. onPreSend must succeed before send is given data to play, because send
 * uses the player without a null check. onDestroy releases the player and recorder and puts back
 * the volume and audio focus changes.
 */
package drarivia.key.audio.sdk.comm;

import android.content.Context;
import android.media.AudioManager;

import drarivia.key.audio.sdk.AudioCommErr;
import drarivia.key.audio.sdk.AudioKeyDevice;
import drarivia.key.audio.sdk.AudioKeyExcep;
import drarivia.key.audio.sdk.config.AudioKeyConfig;
import drarivia.key.audio.sdk.log.L;

public class AudioComm
{
	public static  int 			AUDIO_STREAM_TYPE = AudioManager.STREAM_MUSIC;

	public static int PLAYER_TYPE = AudioPlayerFactory.TYPE_DEFAULT;
	
	public static boolean PLAY_DATA_APPEND_0 = true;	// 播放数据后补4096个0
	public static double SET_VOL_FACTOR = 1;	// 设置音量的因子

	private AudioRecorder mRecord = null;
	private IAudioPlayer mPlayer = null;

	private AudioManager mAudioMgr = null;
	private AudioManager.OnAudioFocusChangeListener mFocusListener;
	private int mOldVolume;
	/**
	 * Counts volume adjustments since the last restoreVolume; the second one triggers the toast.
	 */
	private int mSetVolumeTimes = 0;	//设置过几次音量？
	
	public AudioComm(Context context)
	{
		mAudioMgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		mRecord = AudioRecorder.getInstance();
		mSetVolumeTimes = 0;
	}
	
	public void onCreate() throws AudioKeyExcep
	{
		mRecord.init();
		mRecord.startRecording();
		mRecord.startReadThread();
	}
	
	public void onDestroy()
	{
		if (mPlayer != null) mPlayer.onDestroy();
		mRecord.release();
		restoreVolume();
		abandonAudioFocus();
	}
	
	private void setVolume()
	{
		int curVol = mAudioMgr.getStreamVolume(AUDIO_STREAM_TYPE);
		int maxVol = mAudioMgr.getStreamMaxVolume(AUDIO_STREAM_TYPE);
		// For example, a maximum of 15 with a factor of 0.8 gives (int)12.0 = 12.
		int setVol = (int)(maxVol * SET_VOL_FACTOR);
		
		int flags = AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE;	// 8
		
		log("Volume ==== max:" + maxVol  + ", cur:" + curVol);
		if (curVol != setVol)
		{
			// 第二次仍需调整音量时提示用户
			if (mSetVolumeTimes == 1 && curVol < maxVol)
			{
				AudioKeyDevice.toastOnUIThread("为保证通讯速度，请您把媒体音量调到最大");
				log("Volume ---- cur:" + curVol);
				flags = AudioManager.FLAG_SHOW_UI;
			}
			
			mAudioMgr.setStreamVolume(AUDIO_STREAM_TYPE, setVol, flags);
			// Overwritten on each adjustment, so restore returns to the level before the latest
			// one: with the user at 7, the first send sets 15 (old 7); the user lowers it to 10,
			// the next send shows the toast and sets 15 (old 10); close restores 10.
			mOldVolume = curVol;
			mSetVolumeTimes++;
		}
	}
	private void restoreVolume()
	{
		log("Volume ---- restore()");
		// 只有设置过音量才恢复
		boolean volumeWasSet = mSetVolumeTimes > 0;
		mSetVolumeTimes = 0;
		if (volumeWasSet && mOldVolume != mAudioMgr.getStreamVolume(AUDIO_STREAM_TYPE))
		{
			mAudioMgr.setStreamVolume(AUDIO_STREAM_TYPE, mOldVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
	}
	
	private void requestAudioFocus()
	{
        if (mFocusListener == null) mFocusListener = new AudioManager.OnAudioFocusChangeListener()
			{
				public void onAudioFocusChange(int focusChange)
				{
					if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
						focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
						focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
						)
					{
						log ("Loss Audio Focus - " + focusChange);
					}
				}
			};
        // Requests focus on STREAM_MUSIC regardless of AUDIO_STREAM_TYPE; the listener only passes
        // losses to log and does not pause playback.
        int result = mAudioMgr.requestAudioFocus(
        		mFocusListener, 
        		AudioManager.STREAM_MUSIC, 
        		AudioManager.AUDIOFOCUS_GAIN
        		);
        if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
		{
			log("requestAudioFocus() - GRANTED");
		}
        else if(result == AudioManager.AUDIOFOCUS_REQUEST_FAILED)
        {
			log("requestAudioFocus() - FAILED");
        }
	}
	private void abandonAudioFocus()
	{
		log("abandonAudioFocus()");
		mAudioMgr.abandonAudioFocus(mFocusListener);
	}
	
	public int onPreSend()
	{
		requestAudioFocus();
		mAudioMgr.unloadSoundEffects();
		setVolume();
		if (mPlayer == null)
		{
			// Properties are applied before the factory call, and PLAYER_TYPE is read only while
			// this instance has no player, so a later change takes effect only after a new
			// AudioComm is built by the next openDevice.
			AudioKeyConfig.setProperties();
			mPlayer = AudioPlayerFactory.createPlayer(PLAYER_TYPE);
			log("CreatePlayer() - type=" + PLAYER_TYPE);				

			try
			{
				mPlayer.onCreate();
			} 
			catch (AudioKeyExcep e)
			{
				// A failed onCreate leaves no player, so the next call creates one again.
				mPlayer = null;
				return e.code;
			}
		}
		return 0;
	}
	
	public void onPostSend()
	{

		if (mPlayer != null) mPlayer.onPostSend();
	}
	
	public int send(byte[] sendData, int sendDataLen, byte[] recvData, int[] recvDataLen, int upWaveCycle, int timeout)
	{
		if (sendData != null && sendDataLen > 0) //发送指令
		{
			if (PLAY_DATA_APPEND_0)
			{
				// Copies the first sendDataLen bytes and leaves 4096 zero bytes after them: a
				// 100-byte command becomes a 4196-byte buffer with sendDataLen 4196.
				byte[] tmp = new byte[sendDataLen + 4096];
				System.arraycopy(sendData, 0, tmp, 0, sendDataLen);
				sendData = tmp;
				sendDataLen = sendData.length;
			}
			
			try
			{
				mPlayer.onPrePlay(sendData, sendDataLen); 
				mPlayer.onPlay(sendData, sendDataLen);
				mPlayer.onPostPlay();
			}
			catch (AudioKeyExcep e)
			{
				e.printStackTrace();
				return e.code;
			}
		}
		
		// Receiving needs both buffers; without them the call returns ERR_AUDIO_NO_WAVE even after
		// successful playback, so a play-only send never returns 0.
		if (recvData != null && recvDataLen != null) //接收指令
		{
			try
			{
				mRecord.init();
				mRecord.startRecording();
				mRecord.startReadThread();
				mRecord.recv(recvData, recvDataLen, upWaveCycle, timeout);
			}
			catch (AudioKeyExcep e)
			{
				e.printStackTrace();
				return e.code;
			}
		}
		else
		{
			log("send() - don't record.");
			return AudioCommErr.ERR_AUDIO_NO_WAVE;
		}

		return 0;
	}
	
    private static void log(String msg) 
	{
		L.d(AudioComm.class.getSimpleName(), msg) ;
	}
}
