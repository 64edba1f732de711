/*
 * Plays byte buffers through one shared Android AudioTrack (8-bit stereo PCM, 44100 Hz, streaming)
 * sized to the platform minimum, and keeps it playing between commands. init builds the track when
 * it is missing. play starts it only if it is not already playing, then writes the data in
 * buffer-sized chunks. The track is freed only by onDestroy through release. Because onPostPlay
 * does nothing, a later command finds the track still playing and skips the start step.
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
public class AudioPlayerStreamMinBuf_NoStop implements IAudioPlayer {
    /**
     * These are used only when a track is built, so a change matters only after release() and a
     * new init(). The defaults give 2 bytes per frame, or 88200 bytes per second.
     */
    public static int RATE = 44100;
    public static int CHANNEL = AudioFormat.CHANNEL_OUT_STEREO;
    public static int FORMAT = AudioFormat.ENCODING_PCM_8BIT;
    public static int MODE = AudioTrack.MODE_STREAM;

    private static AudioPlayerStreamMinBuf_NoStop instance;

    private AudioTrack mAudioTrack;
    private int mBufSize;

    private byte[] mPlayData = null;
    private int mPlayDataLen = 0;

    /**
     * 单例构造
     */
    private AudioPlayerStreamMinBuf_NoStop() {
    }

    public static synchronized AudioPlayerStreamMinBuf_NoStop getInstance() {
        if (instance == null) {
            instance = new AudioPlayerStreamMinBuf_NoStop();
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
        // The buffer equals the reported minimum, so play() writes in pieces no larger than it. A
        // negative minimum ends above with the init error.
        mBufSize = bufSize;
        
        mAudioTrack = new AudioTrack(AudioComm.AUDIO_STREAM_TYPE, sampleRate, channel,
                format, mBufSize, MODE);

        // Releasing sets the field to null, letting the next init() attempt a new track.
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
        // play() is skipped when the track is already playing, as it is after an earlier command
        // because onPostPlay does not stop it. Otherwise the state is verified after starting.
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
        // A zero length leaves the track untouched and returns 0.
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
        // The chunk size equals mBufSize. With 6000 bytes and a datalen of 13000, the writes are
        // 6000, 6000 and 1000 bytes.
        byte[] tmpBuf = new byte[mBufSize];
        
        ret = 0;
        // Any failure here, including a negative write result, becomes the ERR_AUDIO_PLAYER_WRITE
        // exception.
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
        
        // Returns 0 on success, not the number of bytes written.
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

    @Override
    public void onPrePlay(byte[] cmd, int len) throws AudioKeyExcep {
        // This only ensures the track exists; cmd and len are unused.
        init();
    }

    @Override
    public void onPlay(byte[] cmd, int len) throws AudioKeyExcep {
        play(cmd, len);
    }

    /**
     * Left empty so the track keeps playing between commands.
     */
    @Override
    public void onPostPlay() {
    }

    @Override
    public void onDestroy() {
        release();
    }

    @Override
    public void onPostSend() {
    }
}
