/*
 * Plays byte buffers through one shared Android AudioTrack (8-bit stereo PCM, 44100 Hz, streaming)
 * whose buffer is at least 100 KB. onCreate and onPrePlay build the track if it is missing. onPlay
 * starts it and feeds the data in buffer-sized chunks, onPostPlay stops it, and onDestroy releases
 * it so that the next init builds a fresh one. All state lives in the single instance returned by
 * getInstance.
 */
package drarivia.key.audio.sdk.comm;

import android.media.AudioFormat;
import android.media.AudioTrack;

import drarivia.key.audio.sdk.AudioCommErr;
import drarivia.key.audio.sdk.AudioKeyExcep;
import drarivia.key.audio.sdk.log.L;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * 实现音频播放管理
 */
public class AudioPlayerStream100Buf implements IAudioPlayer {
    /**
     * These are read only when a track is built, so changes take effect only after release() and
     * the next init(). At these defaults one frame is 2 bytes, which is 88200 bytes per second.
     */
    public static int RATE = 44100;
    public static int CHANNEL = AudioFormat.CHANNEL_OUT_STEREO;
    public static int FORMAT = AudioFormat.ENCODING_PCM_8BIT;
    public static int MODE = AudioTrack.MODE_STREAM;

    private static AudioPlayerStream100Buf instance;

    private AudioTrack mAudioTrack;      // 音频播放器
    private int mBufSize;               // 缓冲区大小

    private byte[] mPlayData = null;
    private int mPlayDataLen = 0;

    /**
     * 单例构造
     */
    private AudioPlayerStream100Buf() {
    }

    public static synchronized AudioPlayerStream100Buf getInstance() {
        if (instance == null) {
            instance = new AudioPlayerStream100Buf();
        }
        return instance;
    }

    public void init() throws AudioKeyExcep {
        if (mAudioTrack == null) {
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
     * 指定参数，初始化AudioTrack。
     */
    private synchronized void initTrack(int sampleRate, int channel, int format) throws AudioKeyExcep {

        // A negative result means AudioTrack rejects these parameters, and no track is created
        // then.
        int bufSize = AudioTrack.getMinBufferSize(sampleRate, channel, format);
        if(bufSize < 0){
            throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_PLAYER_INIT);
        }
        // The size is at least 102400 bytes, about 1.16 s at these defaults. A minimum of 8000
        // gives 102400, while a minimum of 120000 is kept as is.
        mBufSize = Math.max(bufSize, 100*1024);
        
        mAudioTrack = new AudioTrack(AudioComm.AUDIO_STREAM_TYPE, sampleRate, channel,
                format, mBufSize, MODE);

        // release() resets the field to null, so a later init() retries construction instead of
        // keeping an unusable track.
        if (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            release();
            //AudioTrack不能正常初始化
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
     * 开始播放
     */
    public void startPlaying() throws AudioKeyExcep {
        init();
        if(mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING){
            mAudioTrack.play();

            // The state is checked again after play(), so a track that did not enter the playing
            // state raises the start error.
            if(mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING){
                //处于非播放状态
                throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_PLAYER_START);
            }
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
        // An empty request returns before the track is created or started.
        if(datalen == 0){
            return 0;
        }
        
        log("play() - enter : bufSize="+mBufSize + ",len="+datalen);
        int ret;
        mPlayData = data;
        mPlayDataLen = datalen;

        startPlaying();

        int len = 0;
        // Only the first datalen bytes of data are played; the array may be longer.
        ByteArrayInputStream bais = new ByteArrayInputStream(mPlayData,0,mPlayDataLen);
        // Chunks are at most mBufSize bytes. With 102400 and a datalen of 250000, the loop writes
        // 102400, 102400 and 45200 bytes, then read returns -1.
        byte[] tmpBuf = new byte[mBufSize];
        
        ret = 0;
        // Any failure inside the loop, including a negative write result, surfaces as the same
        // ERR_AUDIO_PLAYER_WRITE exception.
        try{
            while((len = bais.read(tmpBuf))>0){
            
                log("play() - write : len="+len);
                ret = mAudioTrack.write(tmpBuf,0,len);
                log("play() - write : return="+ret);
    
                if(ret<0 ) {
                    throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_PLAYER_WRITE);
                }
            }
        }catch(Exception e) { 
            throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_PLAYER_WRITE);
        }finally{
            try {
                bais.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        // Success always yields 0, not the number of bytes written.
        return 0;
    }
    
    private static void log(String msg)
    {
        L.d("AudioPlayer", msg);
    }

    @Override
    public void onCreate() throws AudioKeyExcep {
        init();
    }

    /**
     * The command bytes are not used here; this only makes sure the track exists.
     */
    @Override
    public void onPrePlay(byte[] cmd, int len) throws AudioKeyExcep {
        init();
    }

    @Override
    public void onPlay(byte[] cmd, int len) throws AudioKeyExcep {
        play(cmd, len);
    }

    /**
     * Playback stops after each command, but the track stays allocated until onDestroy.
     */
    @Override
    public void onPostPlay() {
        stopPlaying();
    }

    @Override
    public void onDestroy() {
        release();
    }

    @Override
    public void onPostSend() {
    }
}
