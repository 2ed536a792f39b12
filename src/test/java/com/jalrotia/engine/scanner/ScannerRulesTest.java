/*
 * Tests the signature database and the file inspection helpers on their own. ScannerDbInstaller
 * and SignatureParser build the static map from hash to record, FileSignatures sorts leading bytes
 * into dex, ELF, archive and compressed kinds, and FileHasher returns hex digests of files. The
 * signature tests write AES-encrypted markup whose fields are hex text, built by the hex and
 * record helpers.
 */
package com.jalrotia.engine.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrotia.engine.AppTestBase;
import com.jalrotia.engine.FileHasher;
import com.jalrotia.engine.ScannerDbInstaller;
import com.jalrotia.engine.XorDecoder;

import java.io.File;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class ScannerRulesTest extends AppTestBase {

	/**
	 * Hex-encodes the platform-default bytes of the text, two lowercase digits per byte: "ab"
	 * becomes "6162".
	 */
	private static String hex(String text) {
		StringBuilder out = new StringBuilder();
		for (byte b : text.getBytes())
			out.append(String.format("%02x", b));
		return out.toString();
	}

	/**
	 * Builds one complete SIGNATURE element. Every field is hex-encoded except extra, which is
	 * inserted as given, and CLASS, which stays plain text.
	 */
	private static String record(String md5, String sha1, String name, String extra, String category) {
		return "<SIGNATURE><MD5>" + hex(md5) + "</MD5><SHA1>" + hex(sha1) + "</SHA1><NAME>" + hex(name) + "</NAME><SEVERITY>"
				+ hex("HIGH") + "</SEVERITY>" + extra + "<CLASS>" + category + "</CLASS></SIGNATURE>";
	}

	@Test
	public void shippedDatabaseIsIndexedByUppercaseHashes() throws Exception {
		// Copies the bundled database to scanner.sdb in the files directory before it is parsed.
		ScannerDbInstaller.copyScannerDatabase(app);
		assertTrue(SignatureParser.loadSignatures(new File(app.getFilesDir(), "scanner.sdb")));
		// Two keys for one record: its MD5 and its SHA-1 both map to the same object.
		assertEquals(2, SignatureParser.signatures.size());
		SignatureRecord md5 = (SignatureRecord) SignatureParser.signatures.get("44D88612FEA8A8F36DE82E1278ABB02F");
		assertEquals(md5, SignatureParser.signatures.get("3395856CE81F2B7382DEE72602F798B642F14140"));
		// Record fields stay encoded in memory and are read through XorDecoder.decrypt.
		assertEquals("HIGH", XorDecoder.decrypt(md5.severity));
		assertEquals("EICAR-Test-File", XorDecoder.decrypt(md5.name));
	}

	@Test
	public void recordsSplitHashListsTakeDefaultsAndNeedEveryKeyField() throws Exception {
		// Four records: one with two MD5s joined by a colon and its own description, one without
		// CLASS, one relying on defaults, and one lacking SHA1, SEVERITY and CLASS.
		String xml = "<SIGNATURES>"
				+ record("aa:bb", "cc", "first", "<DESCRIPTION>" + hex("own") + "</DESCRIPTION>", "TROJAN")
				+ "<SIGNATURE><MD5>" + hex("gg") + "</MD5><SHA1>" + hex("hh") + "</SHA1><NAME>" + hex("no class") + "</NAME><SEVERITY>"
				+ hex("HIGH") + "</SEVERITY><DESCRIPTION>" + hex("x") + "</DESCRIPTION></SIGNATURE>"
				+ record("dd", "ee", "second", "", "TROJAN")
				+ "<SIGNATURE><MD5>" + hex("ff") + "</MD5><NAME>" + hex("no sha1") + "</NAME></SIGNATURE>"
				+ "</SIGNATURES>";
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// CBC with PKCS5 padding makes the payload a whole number of 16-byte blocks, unlike the
		// bytes written further down.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"), new IvParameterSpec(new byte[16]));
		File file = new File(app.getFilesDir(), "test.sdb");
		FileOutputStream out = new FileOutputStream(file);
		out.write(cipher.doFinal(xml.getBytes()));
		out.close();

		assertTrue(SignatureParser.loadSignatures(file));
		// Five keys: AA and BB from the split MD5 list, plus CC, DD and EE. The two incomplete
		// records add none.
		assertEquals(5, SignatureParser.signatures.size());
		// The hash text is decoded from hex, split on the colon and upper-cased, so "aa:bb" yields
		// the keys AA and BB.
		SignatureRecord first = (SignatureRecord) SignatureParser.signatures.get("AA");
		assertEquals(first, SignatureParser.signatures.get("BB"));
		assertEquals(hex("own"), first.description);
		SignatureRecord second = (SignatureRecord) SignatureParser.signatures.get("DD");
		// A record without DESCRIPTION or RECOMMENDATION gets the default texts.
		assertEquals("Uninstall this app immediately.", second.recommendation);
		assertTrue(second.description.startsWith("This app contains malicious code"));
		assertNull(SignatureParser.signatures.get("FF"));
		assertNull(SignatureParser.signatures.get("GG"));

		out = new FileOutputStream(file);
		// These 24 bytes do not decrypt to a valid padded payload, so loadSignatures returns false
		// instead of throwing.
		out.write("not a whole cipher block".getBytes());
		out.close();
		assertFalse(SignatureParser.loadSignatures(file));
	}

	@Test
	public void fileSignaturesClassifyLeadingBytes() {
		// 'dex\n' and 'dey\n' both count as dex. 'P' 'K' 3 4 is a zip local entry header, and 'P'
		// 'K' 5 6 is the end record of an empty zip.
		byte[] dex = { 'd', 'e', 'x', '\n' }, odex = { 'd', 'e', 'y', '\n' }, zip = { 'P', 'K', 3, 4 };
		byte[] elf = { 0x7f, 'E', 'L', 'F' }, gzip = { 31, -117, 8, 0 }, shortZip = { 'P', 'K', 5, 6 }, text = { 'a', 'b', 'c', 'd' };
		assertTrue(FileSignatures.isDex(dex) && FileSignatures.isDex(odex) && !FileSignatures.isDex(elf));
		assertTrue(FileSignatures.isBinaryOrArchive(dex) && FileSignatures.isBinaryOrArchive(zip) && FileSignatures.isBinaryOrArchive(elf));
		assertTrue(FileSignatures.isElf(elf) && !FileSignatures.isElf(zip));
		assertTrue(FileSignatures.isCompressed(zip) && FileSignatures.isCompressed(gzip) && FileSignatures.isCompressed(shortZip));
		// Gzip and the empty-zip header count as compressed, but not as binary or archive.
		assertFalse(FileSignatures.isBinaryOrArchive(gzip) || FileSignatures.isBinaryOrArchive(shortZip));
		assertFalse(FileSignatures.isBinaryOrArchive(text) || FileSignatures.isCompressed(text));
		// Inputs shorter than four bytes, even empty ones, give false rather than an index error.
		assertFalse(FileSignatures.isBinaryOrArchive(new byte[] { 'd', 'e' }) || FileSignatures.isElf(new byte[0]));
	}

	@Test
	public void fileHasherGivesPaddedHexDigests() throws Exception {
		String eicar = makeEicar("eicar").getPath();
		// Digests come back as lowercase hex, unlike the uppercase keys of the signature map.
		assertEquals("44d88612fea8a8f36de82e1278abb02f", FileHasher.computeDigest("MD5", eicar));
		assertEquals("3395856ce81f2b7382dee72602f798b642f14140", FileHasher.computeDigest("SHA-1", eicar));
		File pad = new File(app.getCacheDir(), "pad");
		FileOutputStream out = new FileOutputStream(pad);
		out.write("pad54".getBytes());
		out.close();
		// This digest's first byte is below 0x10, so the result keeps its leading zeros and stays
		// 32 digits long.
		assertEquals("00a381744ec0279bf3b8d60cf6ede5e8", FileHasher.computeDigest("MD5", pad.getPath()));
		// SHA-256 gives null here, and so does a file that does not exist.
		assertNull(FileHasher.computeDigest("SHA-256", pad.getPath()));
		assertNull(FileHasher.computeDigest("MD5", new File(app.getCacheDir(), "missing").getPath()));
	}
}
