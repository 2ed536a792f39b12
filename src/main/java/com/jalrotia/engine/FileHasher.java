package com.jalrotia.engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Reads a whole file in chunks and returns its digest as lowercase hex. Only "MD5" and "SHA-1"
 * produce text; any other algorithm name, or a file that cannot be opened, returns null.
 */
public final class FileHasher {
	public static String computeDigest(String digestType, String absolutePath) {
		MessageDigest digest = null;

		try {
			digest = MessageDigest.getInstance(digestType);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}

		byte[] bytes = new byte[8092];
		int byteCount;
		InputStream inputStream = null;

		try {
			inputStream = new FileInputStream(new File(absolutePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		try {
			while ((byteCount = inputStream.read(bytes)) != -1)
				digest.update(bytes, 0, byteCount);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The signum of 1 keeps the digest non-negative, so a leading 0x80 byte does not print as
		// a minus sign.
		BigInteger bi = new BigInteger(1, digest.digest());
		String result = null;

		if (digestType.equalsIgnoreCase("MD5")) {
			// The width of 32 zero-pads the hex to the full 16-byte MD5 length, for example
			// 0x0f... becomes "0f...". The length-31 check after it is a second guard for the same
			// padding.
			result = String.format("%1$032x", bi);
			if (result.length() == 31)
				result = "0" + result;
		} else if (digestType.equalsIgnoreCase("SHA-1")) {
			// The width of 40 zero-pads the hex to the full 20-byte SHA-1 length.
			result = String.format("%1$040x", bi);
			if (result.length() == 39)
				result = "0" + result;
		}

		return result;
	}
}
