/*
 * Maps a player type to the shared instance returned by each player class's getInstance;
 * TYPE_DEFAULT equals TYPE_STATIC.
 */
package drarivia.key.audio.sdk.comm;

public class AudioPlayerFactory
{
	public static final int TYPE_DEFAULT  = 1;
	public static final int TYPE_STATIC  = 1;
	public static final int TYPE_STREAM_100_BUF = 2;
	public static final int TYPE_STREAM_MIN_BUF = 3;
	public static final int TYPE_STREAM_VAR_BUF = 4;
	public static final int TYPE_STREAM_MIN_BUF_NO_STOP = 5;
	
	public static IAudioPlayer createPlayer(int type)
	{
		switch (type)
		{
		case TYPE_STATIC:
			return AudioPlayerStatic.getInstance();
		case TYPE_STREAM_100_BUF:
			return AudioPlayerStream100Buf.getInstance();
		case TYPE_STREAM_MIN_BUF:
			return AudioPlayerStreamMinBuf.getInstance();
		case TYPE_STREAM_VAR_BUF:
			return AudioPlayerStreamVarBuf.getInstance();
		case TYPE_STREAM_MIN_BUF_NO_STOP:
			return AudioPlayerStreamMinBuf_NoStop.getInstance();
		default:
			// Any unknown value, for example 0 or 9, recurses once with TYPE_DEFAULT (1) and ends
			// at the static player.
			return createPlayer(TYPE_DEFAULT);
		}	
	}
}
