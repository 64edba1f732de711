/*
 * Checked exception carrying an AudioCommErr code and optional text; its printStackTrace prints
 * only the code in hex to standard output, for example "FtAudioKeyExcep(60030103)".
 */
package drarivia.key.audio.sdk;

public class AudioKeyExcep extends Exception
{
	public AudioKeyExcep(int code)
	{
		this(code, "");
	}
	public AudioKeyExcep(int code, String info)
	{
		this.code = code;
		this.info = info;
	}
	@Override
	public void printStackTrace() 
	{
		System.out.println(String.format("FtAudioKeyExcep(%x)", code));
	}
	public int code;
	public String info;
}
