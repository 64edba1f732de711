/*
 * Static entry point that owns one AudioComm session. openDevice sets audio effects, a wake lock
 * and configuration before starting the recorder, send runs a play-then-record exchange through
 * that session, and closeDevice reverses the effect, wake-lock and AudioComm steps. mIsDeviceOpen
 * gates send, and mContext, kept from openDevice, is needed by getP, setP and the toast helper.
 * Loading the class loads the native library and writes a device report once.
 */
package drarivia.key.audio.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import drarivia.key.audio.sdk.comm.AudioComm;
import drarivia.key.audio.sdk.config.AudioKeyConfig;
import drarivia.key.audio.sdk.log.L;
import drarivia.key.audio.sdk.log.LogFile;

import java.io.File;
import java.util.Properties;

public class AudioKeyDevice
{
	public static final String	SDK_VERSION = "2015.03.04";
	public static Context mContext = null;
	private static AudioComm	mComm = null;
	private static boolean		mIsDeviceOpen = false;
	private static Toast		mToast;
	public static boolean		ENABLE_TOAST = true;

	// 首次加载时把设备信息写入外部存储
	static
	{
		System.loadLibrary("audiokey");
		StringBuilder sb = new StringBuilder();
		sb.append("BRAND:").append(Build.BRAND).append("\r\n");
		sb.append("MANUF:").append(Build.MANUFACTURER).append("\r\n");
		sb.append("MODEL:").append(Build.MODEL).append("\r\n");
		sb.append("Android:").append(Build.VERSION.SDK_INT);
		sb.append(",").append(Build.VERSION.RELEASE).append("\r\n");
		sb.append("ID:").append(Build.ID).append("\r\n");
		sb.append("Incremental:").append(Build.VERSION.INCREMENTAL).append("\r\n");
		sb.append("------------------------------------------\r\n");
		sb.append("SDK_VERSION:").append(SDK_VERSION).append("\r\n");
		
		byte[] info = sb.toString().getBytes();
		File file = new File(Environment.getExternalStorageDirectory(),"FT_AkeySDK_"+SDK_VERSION+".txt");
		// The file name includes SDK_VERSION, so the report is written once per SDK version and
		// never overwritten.
		if (!file.exists()) LogFile.write(file, info, 0, info.length);
	}
	
	public static void openDevice(Context context) throws AudioKeyExcep
	{
		// Repeated opens are no-ops, so a different context passed later is ignored until
		// closeDevice runs.
		if (mIsDeviceOpen) return;
		
		log("openDevice()");
		mContext = context;
		AudioEffectSetting.set(mContext);
		ScreenLockHelper.getInstance(mContext).keepAwake();
		AudioKeyConfig.loadProperties(mContext);
		
		mComm = new AudioComm(mContext);
		// This is set only after onCreate succeeds; if onCreate throws, what open changed is put
		// back, the device stays closed and the next open retries.
		try
		{
			mComm.onCreate();
		}
		catch (AudioKeyExcep e)
		{
			closeDevice();
			throw e;
		}
		mIsDeviceOpen = true;
	}
	
	public static void closeDevice()
	{
		log("closeDevice()");
		// Cleared first because this method is not synchronized and can run during a send; that
		// send's second check then reports ERR_AUDIO_DEVICE_CLOSE instead of its raw error.
		mIsDeviceOpen = false;
		AudioEffectSetting.restore();
		ScreenLockHelper.getInstance(mContext).stopAwake();
		
		if (mComm != null) mComm.onDestroy();
	}
	

	/** AudioKey发送数据
	 * 
	 * @param sendData		要发送的数据
	 * @param sendDataLen	要发送的数据长度
	 * @param recvData		接受到的数据缓冲区
	 * @param recvDataLen	接受数据长度
	 * @param upWaveCycle	上行波数量
	 * @param timeout		超时时间
	 * @return				0表示成功，否则为错误码
	 */
	public static synchronized int send(byte[] sendData, int sendDataLen, byte[] recvData, int[] recvDataLen, int upWaveCycle, int timeout)
	{
		if (!mIsDeviceOpen) return AudioCommErr.ERR_AUDIO_DEVICE_CLOSE;
		
		int ret = 0;
		
		// Player setup and teardown happen only when there is data to play; a receive-only call
		// goes straight to mComm.send.
		if (sendData != null && sendDataLen > 0)
		{
			ret = mComm.onPreSend();
		}
		
		if (ret == 0)
		{
			ret = mComm.send(sendData, sendDataLen, recvData, recvDataLen, upWaveCycle, timeout);
			// Runs after mComm.send has both played and recorded, and runs whether or not that
			// call succeeded.
			if (sendData != null && sendDataLen > 0) mComm.onPostSend();	
		}
		
		if (ret == 0)	// 调试打印接收到的数目
		{
			log("recvLen=" + ((recvDataLen == null)?"NULL":recvDataLen[0]));
			return 0;
		}
		else
		{
			// 双保险
			if (!mIsDeviceOpen) return AudioCommErr.ERR_AUDIO_DEVICE_CLOSE;
			else return ret;
		}
	}

	public native static int native_method_1(byte[] sendData, int sendDataLen, int upWaveCycle, byte[] recvData, int[] recvDataLen);
	public native static void native_method_3();
	public native static int native_method_2(Properties prop, byte[] key);
	public native static int native_method_4();



	/**
	 * True when native_method_4 returns 0, false for any other value.
	 */
	public static boolean isDeviceMicLowEnergy()
	{
		if (native_method_4() == 0) return true;
		return false;
	}
	
	/**
	 * Fills at most min(p.length, stored count) slots from the comma-separated "p" entry; for
	 * example, "3,5" read into an int[4] sets p[0]=3 and p[1]=5 and leaves the rest. A non-numeric
	 * item stops parsing there but keeps earlier values, and an absent entry splits to one empty
	 * item, so p stays unchanged. mContext must already be set by openDevice.
	 */
	public static void getP(String filename,int[] p)
	{
		if (p == null) return;
		SharedPreferences settings = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
		String str = settings.getString("p", "");
		String[] ps = str.split(",");
		if (ps != null && ps.length > 0)
		{
			try
			{
				for (int i = 0; i < p.length && i < ps.length; i++)
				{
					p[i] = Integer.parseInt(ps[i]);
				}
			}
			catch (Exception e)
			{
			}
		}
	}
	/**
	 * The inverse of getP: joins p as "p0,p1,..." and commits it synchronously; p must hold at
	 * least one element.
	 */
	public static void setP(String filename,int[] p)
	{
		if (p == null) return;
		StringBuffer sb = new StringBuffer().append(p[0]);
		for (int i = 1; i < p.length; i++) sb.append(',').append(p[i]);
		
		SharedPreferences settings = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("p", sb.toString());
		edit.commit();
	}
	
    static synchronized public void toastOnUIThread(final String msg) 
    { 
    	if (mContext != null && ENABLE_TOAST)
    	{
    		// Posting to the main looper lets any thread call this. One Toast is reused so a new
    		// message replaces the text on screen, and it is rebuilt after an exception.
    		new Handler(mContext.getMainLooper()).post(new Runnable() 
        	{ 
        	    public void run() 
        	    { 
    	    		try
    	    		{
    	        		if (mToast == null) mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
    	    			mToast.setText(msg);
    	    			mToast.show();
    	    		}
    	    		catch (Exception e)
    	    		{
    	    			e.printStackTrace();
    	    			mToast = null;
    	    		}
    	        }
        	}); 
    	}
    }

	private static void log(String msg)
	{
		L.d("AudioKeyDevice.java", msg);
	}
}
