/*
 * Records audio on a separate thread into a ring of eight fixed-size chunks and hands the chunks
 * one at a time to a consumer. run() fills the chunk at pWrite, then advances the index under
 * mPointLock and notifies. read() waits on the same lock, copies the chunk at pRead and advances
 * that index. When the ring is full the oldest chunk is dropped, so a slow reader loses data
 * instead of stalling the recording.
 */
package drarivia.key.audio.sdk.comm;

import android.media.AudioRecord;
import android.os.Process;

import drarivia.key.audio.sdk.log.L;

/**
 * 录音线程
 * 用来缓存录音数据
 */
public class RecordThread extends Thread
{
	private AudioRecord mAudioRecord;
	/**缓存数据*/
	private byte[][] mData;
	/**缓存长度*/
	private int[] mDataLen;
	private int mOnceReadLen;
	
	/**
	 * Ring indices: pRead == pWrite means empty, so at most seven of the eight chunks hold unread
	 * data.
	 */
	private int pRead;
	private int pWrite;
	private Object mPointLock;
	/**缓存区组数*/
	private final static int NUM = 8;
	private volatile boolean mIsRunning;
	
	public RecordThread(AudioRecord ar, int onceReadLen)
	{
		mAudioRecord = ar;
		mOnceReadLen = onceReadLen;
		mIsRunning = true;
		mPointLock = new Object();
		pRead = pWrite = 0;
		log("onceReadLen = " + onceReadLen);
	}
	
	@Override
	public synchronized void run()
	{
		log("run() - enter");
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		mData = new byte[NUM][mOnceReadLen];
		mDataLen = new int[NUM];
		while (mIsRunning) {
			log("run() - read [pW=" + pWrite + ",pR="+pRead+"]");
			// A negative return is an AudioRecord error code and ends the loop.
			mDataLen[pWrite] = mAudioRecord.read(mData[pWrite], 0, mOnceReadLen);
			log("run() - read len = " + mDataLen[pWrite]);
			if (!mIsRunning || mDataLen[pWrite] < 0) {
				break;
			}
			synchronized (mPointLock) {
				increaseWritePoint();
				// Write has caught up with read, so the ring would look empty; the oldest unread
				// chunk is skipped to keep the newest seven.
				if (pRead == pWrite) {
					log("!!! Buf overflow, abandon one");
					increaseReadPoint();
				}
				log("run() - notify");
				mPointLock.notify();
			}
		}
		mIsRunning = false;
	}
	
	/**
	 * 读取已经读取过的音频数据
	 * @param buf 待读取的数据
	 * @return 返回读取数据的长度
	 */
	public int read(byte[] buf)
	{
		log("read() - enter");
		int ret = -1;
		synchronized (mPointLock) {
			while ( mIsRunning && !hasData() ) {
				try {
					log("read() - wait");
					// The wait is timed so that a stop is noticed within a second even if no
					// notify arrives.
					mPointLock.wait(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return -1;
				}
			}
			if (!mIsRunning) {
				log("read() - stop");
				return ret;
			}
			log("read() - arraycopy [pR="+pRead+",pW="+pWrite+"]");
			// Only the byte count the recording call reported is copied, so buf must hold at least
			// onceReadLen bytes.
			System.arraycopy(mData[pRead], 0, buf, 0, mDataLen[pRead]);
			ret = mDataLen[pRead];
			increaseReadPoint();
		}
		return ret;
	}
	
	private boolean hasData()
	{
		if (pRead != pWrite) {
			return true;
		}
		return false;
	}
	
	private void increaseReadPoint()
	{
		pRead = (pRead + 1) == NUM ? 0 : pRead + 1;
	}
	
	private void increaseWritePoint()
	{
		pWrite = (pWrite + 1) == NUM ? 0 : pWrite + 1;
	}
	
	/**
	 * 清空缓存区
	 */
	public void clearBuffer()
	{
		synchronized (mPointLock) {
			// Discards every unread chunk by moving read up to write.
			pRead = pWrite;
			log("clearBuffer() - pR=" + pRead + "pW=" + pWrite);
		}
	}
	
	/**
	 * 消除进程
	 */
	public void cancel()
	{
		log("cancel() - enter");
		if (mIsRunning) {
			// run() sees the cleared flag at its next check, after its current AudioRecord read
			// returns.
			mIsRunning = false;
			// waits until run() has released the thread's monitor
			synchronized (this) {
			}
		}
		log("cancel() - exit");
	}
	
	private static void log(String msg)
	{
		L.d(RecordThread.class.getSimpleName(), msg);
	}
}
