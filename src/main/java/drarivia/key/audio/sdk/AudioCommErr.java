/*
 * Integer error codes for the SDK, plus checks that classify a return value by shifting it right
 * and comparing it with a group's base code, so one value can fall into several nested groups.
 */
package drarivia.key.audio.sdk;

public class AudioCommErr
{
	public static boolean isCommError(int ret)
	{
		return ret == ERR_AUDIO_NO_WAVE || ret == ERR_AUDIO_BAD_WAVE;
	}
	public static boolean isAudioSystemErrOrCommErr(int ret)
	{
		// Compares the top 16 bits: 0x60030200 >> 16 is 0x6003, so the no-wave, bad-wave and
		// device-closed codes pass here too, while ERR_PARAM_INVALID gives 0x6001 and does not.
		return ret >> 16 == (ERR_AUDIO_SYS_ERR >>16);	// 0x6003
	}
	public static boolean isAudioSystemError(int ret)
	{
		return ret >> 8 == (ERR_AUDIO_SYS_ERR >>8);		// 0x600301
	}
	public static boolean isAudioPlayerError(int ret)
	{
		// ERR_AUDIO_PLAYER_WRITE 0x60030103 >> 4 gives 0x6003010 and matches; the record codes
		// give 0x6003011 and match only the next check.
		return ret >> 4 == (ERR_AUDIO_PLAYER_INIT >>4);	// 0x6003010
	}
	public static boolean isAudioRecordError(int ret)
	{
		return ret >> 4 == (ERR_AUDIO_RECORD_INIT >>4);	// 0x6003011
	}
	public static final int	ERR_AUDIO_SYS_ERR 	= 0x60030100;	// 音频系统错误。
	public static final int	ERR_AUDIO_PLAYER_INIT = 0x60030101; //  AudioTrack.getMinBufferSize()错误，或者new AudioTrack()不成功。
	public static final int	ERR_AUDIO_PLAYER_START 	= 0x60030102; //  AudioTrack.play()错误.
	public static final int	ERR_AUDIO_PLAYER_WRITE 	= 0x60030103; //  AudioTrack.write()错误.  
	public static final int	ERR_AUDIO_RECORD_INIT 	= 0x60030111;	//  录音初始化错误。
	public static final int	ERR_AUDIO_RECORD_START 	= 0x60030112;	//  录音启动错误。
	public static final int	ERR_AUDIO_RECORD_READ 	= 0x60030113;	//  录音读取错误。
	public static final int	ERR_AUDIO_NO_WAVE 	= 0x60030200;	// 没录到数据。
	public static final int	ERR_AUDIO_BAD_WAVE 	= 0x60030300;	// 录到了数据，但是质量太差。
	public static final int	ERR_AUDIO_DEVICE_CLOSE	= 0x60030F00;	//  设备被关闭
	
	public static final int	ERR_PARAM_INVALID = 0x60010001; //  参数不合理。
	
}
