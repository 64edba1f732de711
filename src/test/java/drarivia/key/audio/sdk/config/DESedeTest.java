/*
 * Checks that DESede.decrypt gives back the encrypted text unchanged under the same 16-byte key,
 * and returns null rather than throwing under a different key.
 */
package drarivia.key.audio.sdk.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DESedeTest
{
	@Test
	public void decryptGivesTheTextBackOnlyWithTheSameKey()
	{
		byte[] key = "0123456789abcdef".getBytes();
		byte[] text = "conf1=2\nconf4=2\n".getBytes();
		byte[] secret = DESede.encrypt(key, text, text.length);
		assertArrayEquals(text, DESede.decrypt(key, secret, secret.length));
		assertNull(DESede.decrypt("fedcba9876543210".getBytes(), secret, secret.length));
	}
}
