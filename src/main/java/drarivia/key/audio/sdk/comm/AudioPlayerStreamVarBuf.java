/*
 * Plays each command through an Android AudioTrack (8-bit stereo PCM, 44100 Hz, streaming) whose
 * buffer is sized to hold the whole command, which is written in a single call. onPrePlay creates
 * the track sized from the command length, and onPlay starts it and writes all the bytes.
 * onPostPlay stops it, and onPostSend and onDestroy release it so that the next onPrePlay sizes a
 * new track. play uses the track directly, so onPrePlay must run first.
 */
package drarivia.key.audio.sdk.comm;

import android.media.AudioFormat;
import android.media.AudioTrack;

import drarivia.key.audio.sdk.AudioCommErr;
import drarivia.key.audio.sdk.AudioKeyExcep;
import drarivia.key.audio.sdk.log.L;

/**
 * 实现音频播放管理
 */
public class AudioPlayerStreamVarBuf implements IAudioPlayer {
    public static int RATE = 44100;
    public static int CHANNEL = AudioFormat.CHANNEL_OUT_STEREO;
    public static int FORMAT = AudioFormat.ENCODING_PCM_8BIT;
    public static int MODE = AudioTrack.MODE_STREAM;

    private static AudioPlayerStreamVarBuf instance;

    private AudioTrack mAudioTrack;      // 音频播放器
    private int mBufSize;               // 缓冲区大小

    private byte[] mPlayData = null;
    private int mPlayDataLen = 0;

    /**
     * 单例构造
     */
    private AudioPlayerStreamVarBuf() {
    }

    public static synchronized AudioPlayerStreamVarBuf getInstance() {
        if (instance == null) {
            instance = new AudioPlayerStreamVarBuf();
        }
        return instance;
    }

    /**
     * The length is taken only when a new track is built; while a track exists, later lengths do
     * not change its size.
     */
    public void init(int playDataLen) throws AudioKeyExcep {
        if (mAudioTrack == null) {
            mPlayDataLen = playDataLen;
            initTrack();
        }
    }

    /**
     * 指定默认配置，初始化AudioTrack。
     */
    private void initTrack() throws AudioKeyExcep {

        initTrack(RATE, CHANNEL, FORMAT);
    }

    /**
     * 指定参数，初始化AudioTrack。缓冲区至少能容纳整段播放数据。
     */
    private synchronized void initTrack(int sampleRate, int channel, int format) throws AudioKeyExcep {

        int bufSize = AudioTrack.getMinBufferSize(sampleRate, channel, format);
        if(bufSize < 0){
            throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_PLAYER_INIT);
        }
        log("getMinBufferSize()="+bufSize);
        // The buffer fits the whole command. A minimum of 8000 and a 20000-byte command give
        // 20000, while a 3000-byte command keeps 8000.
        mBufSize = Math.max(bufSize, mPlayDataLen);
        
        mAudioTrack = new AudioTrack(AudioComm.AUDIO_STREAM_TYPE, sampleRate, channel,
                format, mBufSize, MODE);

        // Only a fully uninitialized track is rejected here; release() sets the field to null so
        // the next init(int) retries.
        if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            release();
            throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_PLAYER_INIT);
        }
    }

    public synchronized void release() {
        log("release() - null ? " + (mAudioTrack==null));

        if (mAudioTrack != null) {
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

  
    /**
     * 停止播放
     */
    public void stopPlaying() {

        if(mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){
            mAudioTrack.stop();
        }
    }

    /**
     * 播放
     */
    public synchronized int play(byte[] data, int datalen) throws AudioKeyExcep {
        if(datalen == 0){
            return 0;
        }
        
        log("play() - enter : bufSize="+mBufSize + ",len="+datalen);
        int ret;
        mPlayData = data;
        mPlayDataLen = datalen;
        
        try {
            // play() is called for every command, and all datalen bytes go to one blocking write.
            mAudioTrack.play();
            log("play() - write : len="+mPlayDataLen);
            ret = mAudioTrack.write(mPlayData,0,mPlayDataLen);
            log("play() - write : return="+ret);

        }catch(Exception e) {
            throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_PLAYER_WRITE);
        }

        //如果写失败。
        if( ret < 0 ) {
            throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_PLAYER_WRITE);
        }
        
        // Success returns 0 regardless of the byte count written.
        return 0;
    }
    
    private static void log(String msg)
    {
        L.d("AudioPlayer", msg);
    }

    /**
     * Nothing is set up at creation, because the track size depends on the first command's length.
     */
    @Override
    public void onCreate() {
    }

    @Override
    public void onPrePlay(byte[] cmd, int len) throws AudioKeyExcep {
        init(len);
    }

    @Override
    public void onPlay(byte[] cmd, int len) throws AudioKeyExcep {
        play(cmd, len);
    }

    @Override
    public void onPostPlay() {
        stopPlaying();
    }

    @Override
    public void onDestroy() {
        release();
    }

    /**
     * Freeing the track after each send lets the next onPrePlay size a buffer for the next
     * command.
     */
    @Override
    public void onPostSend() {
        release();
    }
}
