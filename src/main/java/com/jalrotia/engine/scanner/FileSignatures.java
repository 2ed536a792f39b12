package com.jalrotia.engine.scanner;

/**
 * Magic-number headers used to recognize binary and archive file formats.
 */
public final class FileSignatures {
	// DEX file header
	public static final byte[] dexHeader = { 0x64, 0x65, 0x78, 0x0a };

	// Optimized DEX file header
	public static final byte[] dexHeaderV2 = { 0x64, 0x65, 0x79, 0x0a };
	public static final byte[] zipHeader = { 0x50, 0x4b, 0x03, 0x04 };
	public static final byte[] elfHeader = { 0x7f, 'E', 'L', 'F' };
	/**
	 * Negative values are the Java signed form of bytes at or above 0x80.
	 */
	public static final byte[] gzipHeader = { 31, -117, 8 };
	public static final byte[] lzwHeader = { 31, -99 };
	public static final byte[] packHeader = { 31, -96 };
	public static final byte[] sevenZipHeader = { 0x37, 0x7A, -68, -81, };
	public static final byte[] bzip2Header = { 0x42, 0x5A, 0x68 };
	public static final byte[] zipShortHeader = { 0x50, 0x4B };

	/**
	 * Determines if the byte array starts with any of several binary or
	 * archived file formats
	 * 
	 * @return True if the byte stream matches a signature
	 */
	public static boolean isBinaryOrArchive(byte[] binary) {
		// Only the four-byte DEX, optimized DEX, full ZIP local header and ELF signatures count
		// here; the shorter compressed-format signatures are checked in isCompressed.
		if (startsWith(binary, dexHeader, 4) || startsWith(binary, dexHeaderV2, 4) || startsWith(binary, zipHeader, 4)
				|| startsWith(binary, elfHeader, 4)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Compares the first signatureLength bytes of binary with the signature
	 * 
	 * @return True if both arrays are long enough and the bytes match
	 */
	private static boolean startsWith(byte[] binary, byte[] signature, int signatureLength) {
		// Inputs shorter than the compared length never match, so an empty or short array returns
		// false rather than throwing.
		if ((binary.length < signatureLength) || (signature.length < signatureLength)) {
			return false;
		}

		for (int i = 0; i < signatureLength; i++) {
			if (binary[i] != signature[i]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Determines if the byte array starts with a DEX header
	 * 
	 * @return True if the byte array starts with a DEX header
	 */
	public static boolean isDex(byte[] binary) {
		return (startsWith(binary, dexHeader, 4) || startsWith(binary, dexHeaderV2, 4));
	}

	/**
	 * Determines if the byte array starts with a ELF binary header
	 * 
	 * @return True if the byte array contains a ELF binary header sequence
	 */
	public static boolean isElf(byte[] binary) {
		return startsWith(binary, elfHeader, 4);
	}

	/**
	 * Determines if the byte array starts with a header associated with a
	 * compressed or archive file (e.g. to be "un-archived")
	 * 
	 * @return True if the byte array starts with a header sequence for a
	 *         typical compressed file format (e.g. ZIP, GZIP, etc.)
	 */
	public static boolean isCompressed(byte[] binary) {
		// Each signature is compared at its own length, for example two bytes for the LZW header
		// and three for GZIP. The two-byte ZIP prefix also matches anything the four-byte ZIP
		// check accepts.
		return (startsWith(binary, gzipHeader, gzipHeader.length) || startsWith(binary, lzwHeader, lzwHeader.length)
				|| startsWith(binary, packHeader, packHeader.length) || startsWith(binary, sevenZipHeader, sevenZipHeader.length)
				|| startsWith(binary, bzip2Header, bzip2Header.length) || startsWith(binary, zipShortHeader, zipShortHeader.length));
	}
}
