package com.jalrotia.engine;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC decryption of the signature database file.
 */
public final class CryptoUtil {
	// placeholder key and IV
	private static final byte[] key = new byte[16];
	private static final byte[] iv = new byte[16];

	/**
	 * Decrypt a whole AES/CBC/PKCS5Padding encrypted buffer.
	 * @param data the encrypted bytes
	 * @return the plain bytes
	 */
	public static byte[] decrypt(byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// Decryption uses the fixed key and IV above, so one input always yields the same output.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		// Input must be a whole number of 16-byte blocks: 32 bytes in gives 16 to 31 plain bytes.
		// Wrong key or data usually throws BadPaddingException.
		return cipher.doFinal(data);
	}
}
