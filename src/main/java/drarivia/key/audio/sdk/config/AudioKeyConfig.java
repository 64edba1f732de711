/*
 * Builds the SDK's configuration Properties once and then applies them to static player settings.
 * loadProperties starts from defaults and a 16-byte key that a native call fills. It then prefers
 * an encrypted file on external storage, decrypts it with that key and caches the plaintext in
 * SharedPreferences. If that step throws, the cached copy is used instead. setProperties must run
 * after loading: it reads conf1 to conf4 and writes the matching values into AudioComm, the player
 * classes and a native call.
 */
package drarivia.key.audio.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import drarivia.key.audio.sdk.AudioKeyDevice;
import drarivia.key.audio.sdk.comm.AudioComm;
import drarivia.key.audio.sdk.comm.AudioPlayerFactory;
import drarivia.key.audio.sdk.comm.AudioPlayerStatic;
import drarivia.key.audio.sdk.comm.AudioPlayerStream100Buf;
import drarivia.key.audio.sdk.comm.AudioPlayerStreamMinBuf;
import drarivia.key.audio.sdk.log.L;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * 声卡口配置
 */
public class AudioKeyConfig
{
	/**
	 * Shared result of loadProperties; once it is non-null, later calls to loadProperties return
	 * at once.
	 */
	public static Properties mProperties = null;
	
	/**
	 * 加载配置文件
	 * @param context context
	 */
	public static void loadProperties(Context context)
	{
		if (context == null) {
			return;
		}
		if (mProperties != null) {
			return;
		}
		String fromFileName = "FTAudioKey.config";
		// prepare default properties.
		Properties defProperties = new Properties();
		// The native call fills this together with the defaults; it becomes the DESede key for the
		// external file.
		byte[] desKey = new byte[16];
		AudioKeyDevice.native_method_2(defProperties, desKey);
		// The defaults are kept only if the native call put at least one entry in them.
		if (defProperties != null && defProperties.size() > 0) {
			mProperties = defProperties;
		}
		// load approach 1 : sdCard
		try {
			File file = new File(Environment.getExternalStorageDirectory(), fromFileName);
			// A missing or unreadable file throws here and skips straight to the SharedPreferences
			// copy.
			FileInputStream fis = new FileInputStream(file);
			byte[] read = new byte[1024];
			// A single read of at most 1024 bytes; only readLen bytes are decrypted.
			int readLen = fis.read(read);
			fis.close();
			byte[] plainText = DESede.decrypt(desKey, read, readLen);
			
			// update SharedPreferences
			ByteArrayInputStream bais = new ByteArrayInputStream(plainText);
			Properties prop = new Properties();
			prop.load(bais);
			bais.close();
			// An empty parse keeps the defaults, but the plaintext is still cached below.
			if (prop.size() > 0) {
				mProperties = prop;
			}
			
			// The file name is used as both the preferences name and the key; approach 2 reads
			// back the same entry.
			SharedPreferences sp = context.getSharedPreferences(fromFileName, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString(fromFileName, new String(plainText));
			edit.commit();
			// This returns even when parsing gave nothing, so approach 2 runs only when this block
			// throws.
			return;
		} catch (Exception e) {
			log(e.getMessage());
		}
		// load approach 2 : SharedPreferences
		try {
			SharedPreferences sp = context.getSharedPreferences(fromFileName, Context.MODE_PRIVATE);
			String savedText = sp.getString(fromFileName, null);
			if (savedText == null) {
				// With no cached copy, whatever defaults were set above remain.
				return;
			}
			byte[] plainText = savedText.getBytes();
			ByteArrayInputStream bais = new ByteArrayInputStream(plainText);
			Properties prop = new Properties();
			prop.load(bais);
			bais.close();
			if (prop.size() > 0) {
				mProperties = prop;
			}
		} catch (Exception e2) {
			log(e2.getMessage());
		}
	}
	
	/**
	 * 配置加载后，针对配置信息
	 */
	public static void setProperties()
	{
		if (mProperties == null) {
			log("properties is null");
			return;
		} else {
			String conf1 = mProperties.getProperty("conf1");
			String conf2 = mProperties.getProperty("conf2");
			String conf3 = mProperties.getProperty("conf3");
			String conf4 = mProperties.getProperty("conf4");
			log("properties : " + conf1 + "," + conf2 + "," + conf3 + "," + conf4);
			// Each confN is matched against fixed strings, and an absent or unrecognised value
			// leaves the current setting: conf1 = "3" selects TYPE_STREAM_MIN_BUF, while conf1 =
			// "9" changes nothing.
			if (conf1 != null) {
				if ("1".equals(conf1)) {
					AudioComm.PLAYER_TYPE = AudioPlayerFactory.TYPE_STATIC;
				} else if ("2".equals(conf1)) {
					AudioComm.PLAYER_TYPE = AudioPlayerFactory.TYPE_STREAM_100_BUF;
				} else if ("3".equals(conf1)) {
					AudioComm.PLAYER_TYPE = AudioPlayerFactory.TYPE_STREAM_MIN_BUF;
				} else if ("4".equals(conf1)) {
					AudioComm.PLAYER_TYPE = AudioPlayerFactory.TYPE_STREAM_VAR_BUF;
				} else if ("5".equals(conf1)) {
					AudioComm.PLAYER_TYPE = AudioPlayerFactory.TYPE_STREAM_MIN_BUF_NO_STOP;
				}
			}
			if (conf2 != null) {
				if ("1".equals(conf2)) {
					// The same rate is written to all three player classes so they agree.
					AudioPlayerStatic.RATE = 44100;
					AudioPlayerStream100Buf.RATE = 44100;
					AudioPlayerStreamMinBuf.RATE = 44100;
				} else if ("2".equals(conf2)) {
					AudioPlayerStatic.RATE = 22050;
					AudioPlayerStream100Buf.RATE = 22050;
					AudioPlayerStreamMinBuf.RATE = 22050;
				} else if ("3".equals(conf2)) {
					AudioPlayerStatic.RATE = 16000;
					AudioPlayerStream100Buf.RATE = 16000;
					AudioPlayerStreamMinBuf.RATE = 16000;
				}
			}
			if (conf3 != null) {
				if ("1".equals(conf3)) {
					AudioComm.PLAY_DATA_APPEND_0 = false;
				} else if ("2".equals(conf3)) {
					AudioComm.PLAY_DATA_APPEND_0 = true;
				}
			}
			if (conf4 != null) {
				// The value "1" is accepted and does nothing; only "2" triggers the native call.
				if ("1".equals(conf4)) {
					// nothing to do for "1"
				} else if ("2".equals(conf4)) {
					AudioKeyDevice.native_method_3();
				}
			}
		}
	}
	
	private static void log(String msg)
	{
		L.d(AudioKeyConfig.class.getSimpleName(), msg);
	}
}
