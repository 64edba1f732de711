/*
 * Checks that each AudioCommErr classifier accepts codes of its own group and refuses one from
 * outside. The groups are comm errors such as a missing or bad wave, and audio-system errors split
 * into player and record errors. A wider check also takes device-close but not an invalid
 * parameter.
 */
package drarivia.key.audio.sdk;

import static drarivia.key.audio.sdk.AudioCommErr.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AudioCommErrTest
{
	@Test
	public void classifiersMatchTheirGroupsOnly()
	{
		assertTrue(isCommError(ERR_AUDIO_NO_WAVE) && isCommError(ERR_AUDIO_BAD_WAVE));
		assertFalse(isCommError(ERR_AUDIO_PLAYER_INIT));

		assertTrue(isAudioSystemErrOrCommErr(ERR_AUDIO_NO_WAVE) && isAudioSystemErrOrCommErr(ERR_AUDIO_RECORD_READ));
		assertTrue(isAudioSystemErrOrCommErr(ERR_AUDIO_DEVICE_CLOSE));
		assertFalse(isAudioSystemErrOrCommErr(ERR_PARAM_INVALID));

		assertTrue(isAudioSystemError(ERR_AUDIO_PLAYER_START) && isAudioSystemError(ERR_AUDIO_RECORD_READ));
		assertFalse(isAudioSystemError(ERR_AUDIO_NO_WAVE));

		assertTrue(isAudioPlayerError(ERR_AUDIO_PLAYER_WRITE));
		assertFalse(isAudioPlayerError(ERR_AUDIO_RECORD_INIT));

		assertTrue(isAudioRecordError(ERR_AUDIO_RECORD_START));
		assertFalse(isAudioRecordError(ERR_AUDIO_PLAYER_INIT));
	}
}
