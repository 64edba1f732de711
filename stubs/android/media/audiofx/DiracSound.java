/*
 * A plain stand-in for the DiracSound effect that Xiaomi phones carry, with only the members that
 * effect/Mi3 calls by reflection. Not the maker's effect: its music mode is one setting for the
 * whole phone, as the real effect's is, kept here for the process.
 */
package android.media.audiofx;

public class DiracSound
{
	private static int music;

	public DiracSound(int priority, int audioSession)
	{
	}

	public int getMusic()
	{
		return music;
	}

	public void setMusic(int mode)
	{
		music = mode;
	}
}
