/*
 * Plays byte buffers through one shared Android AudioTrack (8-bit stereo PCM, 44100 Hz, streaming)
 * whose buffer is exactly the platform minimum for that format. init builds the track on demand,
 * and play starts it and feeds it in chunks no larger than that buffer. onPostPlay stops it after
 * each command and onDestroy frees it; once released, the next init builds a new track. The single
 * instance from getInstance holds the track, its size and the last data played.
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
public class AudioPlayerStreamMinBuf implements IAudioPlayer {
    /**
     * These are consulted only by initTrack(), so new values matter only for a track built after
     * release(). The defaults give 2 bytes per frame, or 88200 bytes per second.
     */
    public static int RATE = 44100;
    public static int CHANNEL = AudioFormat.CHANNEL_OUT_STEREO;
    public static int FORMAT = AudioFormat.ENCODING_PCM_8BIT;
    public static int MODE = AudioTrack.MODE_STREAM;

    private static AudioPlayerStreamMinBuf instance;

    private AudioTrack mAudioTrack;      // 音频播放器
    private int mBufSize;               // 缓冲区大小

    private byte[] mPlayData = null;
    private int mPlayDataLen = 0;

    /**
     * 单例构造
     */
    private AudioPlayerStreamMinBuf() {
    }

    public static synchronized AudioPlayerStreamMinBuf getInstance() {
        if (instance == null) {
            instance = new AudioPlayerStreamMinBuf();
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

        int bufSize = AudioTrack.getMinBufferSize(sampleRate, channel, format);
        if(bufSize < 0){
            throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_PLAYER_INIT);
        }
        // The buffer is the reported minimum itself, so each write in play() covers at most that
        // many bytes. A negative minimum stops above, before any construction.
        mBufSize = bufSize;
        
        mAudioTrack = new AudioTrack(AudioComm.AUDIO_STREAM_TYPE, sampleRate, channel,
                format, mBufSize, MODE);

        // On failure the track is released and set to null, so the next init() tries again.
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
        // The track is started only when it is not already playing. The state is then confirmed,
        // and the start error is thrown if the track did not enter the playing state.
        if(mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING){
            mAudioTrack.play();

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
        // A zero length returns 0 without touching the track.
        if(datalen == 0){
            return 0;
        }
        
        log("play() - enter : bufSize="+mBufSize + ",len="+datalen);
        int ret;
        mPlayData = data;
        mPlayDataLen = datalen;

        startPlaying();

        int len = 0;
        ByteArrayInputStream bais = new ByteArrayInputStream(mPlayData,0,mPlayDataLen);
        // The buffer matches the track's minimum. With a minimum of 7000 bytes and a datalen of
        // 16000, the loop writes 7000, 7000 and 2000 bytes.
        byte[] tmpBuf = new byte[mBufSize];
        
        ret = 0;
        // Every failure in the loop, including a negative write count, is rethrown as the single
        // ERR_AUDIO_PLAYER_WRITE exception.
        try{
            while((len = bais.read(tmpBuf))>0){
            
                log("play() - write : len="+len);
                // In streaming mode this write blocks until the chunk has been queued into the
                // track.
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
        
        // Returns 0 on success, whatever the byte count.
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
     * This only prepares the track; cmd and len are ignored.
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
     * Each command ends with the track stopped; release waits for onDestroy.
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
