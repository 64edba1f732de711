/*
 * Encrypts or decrypts the first srcLen bytes of src with Triple DES in CBC mode with PKCS5
 * padding. Both methods build their IV the same way from a fresh 8-byte array, so output from
 * encrypt decrypts with the same key. Any failure, such as a bad key or bad padding, returns null
 * instead of throwing.
 */
package drarivia.key.audio.sdk.config;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DESede
 *
 */
public class DESede
{
	public static byte[] encrypt(byte[] key, byte[] src, int srcLen) {
		try {
			byte[] PASSWORD_IV = new byte[8];
			SecretKey deskey = new SecretKeySpec(key, "DESede");
			IvParameterSpec iv = new IvParameterSpec(PASSWORD_IV);
			Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, deskey, iv);

			return cipher.doFinal(src, 0, srcLen);
		} catch (Exception e) {
			return null;
		}
	}
	
	public static byte[] decrypt(byte[] key, byte[] src, int srcLen) {
		try {
			byte[] PASSWORD_IV = new byte[8];
			SecretKey deskey = new SecretKeySpec(key, "DESede");
			IvParameterSpec iv = new IvParameterSpec(PASSWORD_IV);
			Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, deskey, iv);

			return cipher.doFinal(src, 0, srcLen);
		} catch (Exception e) {
			return null;
		}
	}
}
