/*
 * Records mono 16-bit PCM from the microphone and passes it to AudioKeyDevice.native_method_1,
 * which fills the caller's receive buffer. init tries the sample rates in order until an
 * AudioRecord initializes, and startRecording starts it and verifies one read. startReadThread
 * launches a RecordThread on that recorder. recv then feeds each block from the thread to the
 * native call until the call succeeds, reports a fatal code or a deadline passes. release cancels
 * the thread and frees the recorder under the instance lock, which recv also takes.
 */
package drarivia.key.audio.sdk.comm;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;

import drarivia.key.audio.sdk.AudioCommErr;
import drarivia.key.audio.sdk.AudioKeyDevice;
import drarivia.key.audio.sdk.AudioKeyExcep;
import drarivia.key.audio.sdk.log.L;

/**
 * 音频录制
 */
public class AudioRecorder {

    /**
     *  audio basic info
     **/
    public static int[] SAMPLE_RATES = new int[] {48000, 44100, 22050, 16000, 11025, 8000};
    public static int CHANNEL = AudioFormat.CHANNEL_IN_MONO;//单声道
    public static int FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    
    /**
     * These are result codes returned by AudioKeyDevice.native_method_1 and matched in recv(); 0
     * means success.
     */
    static final int ERR_INVALID_PARAMETER        = 0x20020001;
    static final int ERR_INSUFFICIENT_BUFFER      = 0x20020002;
    static final int ERR_DATA_INCOMPLETE          = 0x20020003;
    static final int ERR_NO_HEADER                = 0x20020004;
    static final int ERR_HEADER_INCOMPLETE        = 0x20020005;
    static final int ERR_BAD_DATA                 = 0x20020006;
    static final int ERR_BAD_CHECKSUM             = 0x20020007;

    private static AudioRecorder instance;

    private AudioRecord mAudioRecord;      // 录音
    private int mBufSize;               // 缓冲区大小
    private RecordThread mRecThread = null;// 录音线程

    private AudioRecorder() {
    }

    public static synchronized AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }


    public void init() throws AudioKeyExcep {
        if (mAudioRecord == null) {
            initRecord();
        }
    }


    /**
     * 依次尝试各采样率，直到AudioRecord初始化成功。
     */
    private void initRecord() throws AudioKeyExcep
    {
        int j;

        // The loop stops at the first rate that initializes: if 48000 fails and 44100 succeeds, j
        // is 1. If all six rates fail, j equals the array length and the init error is thrown.
        for (j = 0; j < SAMPLE_RATES.length; j++) {
            if (initRecord(SAMPLE_RATES[j], CHANNEL, FORMAT)) {
                break ;
            }
            log("initRecord() - fail : rate="+SAMPLE_RATES[j]);
        }

        if (j >= SAMPLE_RATES.length) {
            throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_RECORD_INIT);
        }
        log("initRecord() - ok : rate="+SAMPLE_RATES[j]+",size="+mBufSize);

    }

     /**
     * 指定参数，初始化AudioRecord。
     */
    private synchronized boolean initRecord(int sampleRate, int channel, int format) {

        int bufSize = AudioRecord.getMinBufferSize(sampleRate, channel, format);
        if(bufSize < 0){
            return false;
        }
        // The size is at least 4096 bytes: a reported minimum of 3584 becomes 4096, while 7680 is
        // kept. The same value is passed to RecordThread and sizes the read buffer in recv.
        mBufSize = Math.max(bufSize, 4*1024);

        mAudioRecord = new AudioRecord(AudioSource.MIC, sampleRate, channel, format, mBufSize);
        
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            // release() sets the recorder to null and cancels any thread, so the next rate is
            // tried on a new object.
            release();
            //audioRecord不能正常初始化
            return false;
        }
        return true;
    }

    /**
     * 开始录制
     */
    public void startRecording() throws AudioKeyExcep{
        init();
        //处于非录制状态时，调用startRecording()方法
        if(mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING){

            mAudioRecord.startRecording();

            if(mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING){
                //处于非录制状态
                throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_RECORD_START);
            }

            //试读一次，确认能读到录音数据
            byte[] readData = new byte[mBufSize];
            // One trial read of a full buffer confirms that data arrives. The bytes are discarded,
            // and a count of 0 or less raises the read error.
            int readLen = mAudioRecord.read(readData, 0, readData.length);
            if(readLen <= 0) {
                throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_RECORD_READ);
            }
        }
    }

    /**
     * 停止录音线程并释放录音资源
     */

    public synchronized void release() {

        // This runs under the instance lock that recv holds while reading, so the thread cannot be
        // set to null in the middle of a read.
        if (mRecThread != null) {
            mRecThread.cancel();
            mRecThread = null;
        }

        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }

    /**
     *  启动录音线程，读取录音数据
     */
    public void startReadThread()
    {
        // Only one thread is started, and it gets the recorder and buffer size current at that
        // moment, so startRecording() must have run first.
        if (mRecThread == null) {
            mRecThread = new RecordThread(mAudioRecord, mBufSize); // 启动录音线程
            log("start Record Thread.");
            mRecThread.start();
        }
    }

    /**
     * 接收数据
     * @param recvBuf  接收缓冲区
     * @param recvBufLen    recvBufLen[0]传入缓冲区长度，返回时为接收到的数据长度
     * @throws AudioKeyExcep       错误
     */
    public void recv(byte[] recvBuf, int[] recvBufLen, int waveCycle, int timeout) throws AudioKeyExcep
    {
        int ret;

        //从录音数据中取出数据
        int readLen = 0;
        boolean bFindWave = false;
        boolean bRecordDataNull = true;

        startRecording();

        startReadThread();
        // Sized once the recorder is set up. Reused for every read; only the first readLen bytes
        // are valid.
        byte[] readData = new byte[mBufSize];

        mRecThread.clearBuffer();

        if(timeout <= 0){
            //默认超时时间
            timeout = 2000;
        }
        // There are two deadlines. With a timeout of 3000, recv gives up at 3000 ms if no wave has
        // been seen; once ERR_DATA_INCOMPLETE appears, it waits until 4500 ms.
        long timeStart = System.currentTimeMillis();
        long timeout_wave_none = timeStart + timeout;
        long timeout_wave_find = timeout_wave_none + 1500;

        while(true) {

            synchronized (this) {
                // A missing thread or a negative length both raise the read error.
                if(mRecThread != null){
                    readLen = mRecThread.read(readData);
                    if(readLen < 0){
                        throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_RECORD_READ);
                    }
                }else{
                    throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_RECORD_READ);
                }
            }

            //检查 readData是不是都是0
            if(bRecordDataNull){
                // The flag stays true only while every byte read so far is zero; it is used only
                // for the warning after the loop.
                for(int i=0; i<readLen; i++)
                {
                    if(readData[i] != 0){
                        bRecordDataNull = false;
                        break;
                    }
                }
            }

            // This is reset before each call because recvBufLen[0] carries the capacity in and the
            // received length out.
            recvBufLen[0] = recvBuf.length;

            ret = AudioKeyDevice.native_method_1(readData, readLen, waveCycle, recvBuf, recvBufLen);
            //一次就成功
            if( ret == 0 ) {
                return;
            }

            switch(ret){
                case ERR_INVALID_PARAMETER:
                case ERR_INSUFFICIENT_BUFFER:
                {
                    //代码问题
                    throw new AudioKeyExcep(AudioCommErr.ERR_PARAM_INVALID);
                }

                case ERR_DATA_INCOMPLETE:
                {
                    // Part of a wave has been seen, so it is marked once and the longer deadline
                    // applies.
                    if(!bFindWave) {
                        bFindWave = true;
                        log("FindWave time:" + (System.currentTimeMillis() - timeStart));
                    }
                    break;
                }

                case ERR_BAD_DATA:
                case ERR_BAD_CHECKSUM:
                {
                    throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_BAD_WAVE);
                }

                case ERR_NO_HEADER:
                case ERR_HEADER_INCOMPLETE:
                {
                    //继续读取
                    break;
                }

                default:
                {
                    break;
                }
            }

            long time_cur = System.currentTimeMillis();
            // With no wave seen, the loop stops at the first deadline; with a wave seen, it stops
            // at the second.
            if (!bFindWave && time_cur >= timeout_wave_none){
                log("timeout no wave");
                break;
            }else if (time_cur >= timeout_wave_find) {
                log("timeout find wave");
                break;
            }
        }

        // Leaving the loop always ends in an exception; a toast is shown first when every recorded
        // byte was zero.
        if(bRecordDataNull){
            AudioKeyDevice.toastOnUIThread("录音数据为空，请检查录音权限！");
        }

        if (!bFindWave){
            throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_NO_WAVE);
        }else{
            throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_BAD_WAVE);
        }
    }

    private static final String TAG = AudioRecorder.class.getSimpleName();
    private static void log(String msg)
    {
        L.d(TAG, msg);
    }

    private static String PCM_FILE_NAME = null;
}
