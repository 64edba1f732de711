/*
 * A plain stand-in for the phone's audio system parameters (AudioManager.setParameters and
 * getParameters), which effect/HM1 and effect/Mi2A switch. Robolectric's own AudioManager answers
 * getParameters with null; a phone keeps each key=value pair and answers with it. Registered for
 * every test in robolectric.properties.
 */
package standin;

import android.media.AudioManager;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

@Implements(AudioManager.class)
public class ShadowAudioParameters extends ShadowAudioManager
{
	private final Map<String, String> parameters = new HashMap<>();

	/** Keeps each pair of "k1=v1;k2=v2". */
	@Implementation
	@Override
	protected void setParameters(String keyValuePairs)
	{
		for (String pair : keyValuePairs.split(";"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0) parameters.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
	}

	/** Answers "k1=v1;k2=v2" for the keys of "k1;k2" that are kept. */
	@Implementation
	@Override
	protected String getParameters(String keys)
	{
		StringBuilder pairs = new StringBuilder();
		for (String key : keys.split(";"))
		{
			String value = parameters.get(key);
			if (value == null) continue;
			if (pairs.length() > 0) pairs.append(';');
			pairs.append(key).append('=').append(value);
		}
		return pairs.toString();
	}
}
