package com.jalrotia.engine;

import java.io.IOException;

/**
 * Trivial symmetric XOR decoding of hex-encoded strings.
 */
public final class XorDecoder {
	// placeholder key
	public static final int[] key = new int[128];
	
	/**
	 * Turn a string of hex digits into a byte array.
	 * @param s string consisting only of valid hex digits
	 * @return array of values
	 */
	private static byte[] fromHex(String s) {
	    // Assumes an even-length string. With an odd length, charAt(i+1) goes out of range on the
	    // last pair.
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        // Each pair of hex digits makes one byte, for example "4a" gives 0x4a (74).
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}
	
	/**
	 * XOR a byte array against the key. The key is repeated as often as
	 * needed to cover the whole array.
	 * @param data the input to be XOR'd
	 * @return array of modified values
	 */
	private static byte[] xor(byte[] data) {
		int dataLen = data.length;
		int keyLen = key.length;
		byte[] result = new byte[dataLen];
		
		for(int i = 0; i < dataLen; i++) {
			result[i] = (byte) (data[i] ^ key[i % keyLen]);
		}
		
		return result;
	}
	
	/**
	 * Take a hex string and return a plaintext string.
	 * @param s string that has been encoded
	 * @return decoded plaintext string
	 */
	public static String decrypt(String s) throws IOException {
		// A null input yields "" instead of throwing.
		if(s==null) return "";
		// The bytes are turned into text with the platform default charset.
		return new String(xor(fromHex(s)));
	}

}
