/*
 * Decrypts a signature file, builds a kXML document from it and walks the tree recursively. Each
 * SIGNATURE element fills one SignatureRecord, which is indexed in the shared signatures map under
 * each of its MD5 and SHA1 hashes in upper case. The walk is steered by static flags: entering a
 * field element sets its in flag, and the next text child consumes that flag into the current
 * record and sets the matching have flag. All state is static, so repeated loads add to one map
 * and share one set of flags.
 */
package com.jalrotia.engine.scanner;

import com.jalrotia.engine.CryptoUtil;
import com.jalrotia.engine.XorDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class SignatureParser {
	// Parsed signatures loaded into memory
	public static HashMap signatures;
	public static List pending;
	/**
	 * Record being filled; a new SIGNATURE element replaces it and indexing sets it back to null.
	 */
	static volatile SignatureRecord current;
	public static int nesting = 0;

	// Signature file element names
	public static final String fieldNames[] = { "SIGNATURES", "SIGNATURE", "MD5", "SHA1", "NAME", "SEVERITY", "DESCRIPTION", "RECOMMENDATION" };

	static boolean inSignature = false;
	static boolean inSignatures = false;
	/**
	 * The field flags from here to inCategory are set on entering their element and cleared by the
	 * first text child read while set.
	 */
	static boolean inName = false;
	static boolean inDescription = false;
	static boolean inRecommendation = false;
	static boolean inMd5 = false;
	static boolean inSha1 = false;
	static boolean inSeverity = false;
	static boolean inCategory = false;
	/**
	 * These record which fields the current record has received; five of them gate indexing.
	 */
	static boolean haveMd5 = false;
	static boolean haveSha1 = false;
	static boolean haveName = false;
	static boolean haveCategory = false;
	static boolean haveDescription = false;
	static boolean haveRecommendation = false;
	static boolean haveSeverity = false;

	static {
		signatures = new HashMap();
		pending = new ArrayList();
	}

	/**
	 * The completion test sits after the child loop, so it runs as each element closes. The record
	 * is indexed in the call for whichever required element closes last, and DESCRIPTION or
	 * RECOMMENDATION must appear before that point to reach it.
	 */
	private static void parseNode(Element xmlNode, int nestLevel) {
		if (xmlNode != null) {
			String nodeName = xmlNode.getName();

			if (nodeName.equalsIgnoreCase("SIGNATURE")) {
				current = new SignatureRecord();
				inSignature = true;
				// A record that was left incomplete passes none of its fields on to this one
				haveMd5 = haveSha1 = haveName = haveCategory = haveSeverity = haveDescription = haveRecommendation = false;
			} else if (nodeName.equalsIgnoreCase("CLASS")) {
				inCategory = true;
			} else if (nodeName.equalsIgnoreCase("MD5")) {
				inMd5 = true;
			} else if (nodeName.equalsIgnoreCase("SHA1")) {
				inSha1 = true;
			} else if (nodeName.equalsIgnoreCase("NAME")) {
				inName = true;
			} else if (nodeName.equalsIgnoreCase("SEVERITY")) {
				inSeverity = true;
			} else if (nodeName.equalsIgnoreCase("DESCRIPTION")) {
				inDescription = true;
			} else if (nodeName.equalsIgnoreCase("RECOMMENDATION")) {
				inRecommendation = true;
			}

			for (int i = 0; i < xmlNode.getChildCount(); i++) {
				// Element children are walked and text children read. The inner test also names
				// ignorable whitespace and CDATA, but only text reaches it.
				if (xmlNode.getType(i) == Node.ELEMENT) {
					parseNode((Element) xmlNode.getChild(i), nestLevel + 1);
				} else if (xmlNode.getType(i) == Node.TEXT) {
					String text = null;

					if (xmlNode.getType(i) == Node.TEXT || xmlNode.getType(i) == Node.IGNORABLE_WHITESPACE || xmlNode.getType(i) == Node.CDSECT) {
						text = (String) xmlNode.getChild(i);
					}

					// Flags are tested in a fixed order, MD5 first, and only one field is filled
					// per text child.
					if (inMd5) {
						// A blank value leaves no MD5 list but still counts as received.
						if (isBlank(text)) {
							current.md5s = null;
						} else {
							try {
								// If decoding throws, the undecoded text is used.
								text = XorDecoder.decrypt(text);
							} catch (IOException e) {
								e.printStackTrace();
							}

							// A colon splits several hashes, so decoded text AB:CD gives two
							// entries and AB alone gives one.
							if (text.contains(":")) {
								current.md5s = text.split(":");
							} else if (!isBlank(text)) {
								current.md5s = new String[1];
								current.md5s[0] = text;
							}
						}

						inMd5 = false;
						haveMd5 = true;
					} else if (inSha1) {
						// Same handling as the MD5 list.
						if (isBlank(text)) {
							current.sha1s = null;
						} else {
							try {
								text = XorDecoder.decrypt(text);
							} catch (IOException e) {
								e.printStackTrace();
							}

							if (text.contains(":")) {
								current.sha1s = text.split(":");
							} else if (!isBlank(text)) {
								current.sha1s = new String[1];
								current.sha1s[0] = text;
							}
						}

						inSha1 = false;
						haveSha1 = true;
					} else if (inName) {
						current.name = text.toUpperCase();
						inName = false;
						haveName = true;
					} else if (inCategory) {
						current.category = text;
						inCategory = false;
						haveCategory = true;
					} else if (inDescription) {
						current.description = text;
						inDescription = false;
						haveDescription = true;
					} else if (inRecommendation) {
						current.recommendation = text;
						inRecommendation = false;
						haveRecommendation = true;
					} else if (inSeverity) {
						current.severity = text;
						inSeverity = false;
						haveSeverity = true;
					}
				}
			}

			// Description and recommendation are optional; the other five fields must all have
			// been seen.
			if (haveMd5 && haveSha1 && haveName && haveSeverity && haveCategory) {
				if (!haveDescription) {
					// Only TROJAN gets default texts; other categories keep null when the field is
					// absent.
					if (current.category.equalsIgnoreCase("TROJAN")) {
						current.description = "This app contains malicious code that is designed to disrupt your mobile device operation, access sensistive information stored on your mobile device or gain unauthorized access to other resources exposed by your mobile device.";
					}
				}

				if (!haveRecommendation) {
					if (current.category.equalsIgnoreCase("TROJAN")) {
						current.recommendation = "Uninstall this app immediately.";
					}
				}

				// Index the record by each MD5 hash
				if (current.md5s != null) {
					for (String md5 : current.md5s) {
						// Keys are upper case, so lookups must use upper-case hex. MD5 and SHA1
						// keys share one map, and a later record with the same hash replaces the
						// earlier one.
						signatures.put(md5.toUpperCase(), current);
					}
				}

				// Index the record by each SHA1 hash
				if (current.sha1s != null) {
					for (String sha1 : current.sha1s) {
						signatures.put(sha1.toUpperCase(), current);
					}
				}

				// Resets so the next record starts empty; current stays null until the next
				// SIGNATURE.
				current = null;
				haveMd5 = false;
				haveSha1 = false;
				haveName = false;
				haveCategory = false;
				haveSeverity = false;
				haveDescription = false;
				haveRecommendation = false;
			}
		}
	}

	public static boolean isEmpty() {
		return signatures.isEmpty();
	}

	/**
	 * Returns false when the file cannot be read, decryption yields nothing or the XML is
	 * malformed, and true otherwise, even if no signature was indexed.
	 */
	public static boolean loadSignatures(File file) {
		try {
			FileInputStream inputStream = new FileInputStream(file);
			// The whole file is read into one buffer sized by its length.
			byte[] buffer = new byte[(int) file.length()];
			inputStream.read(buffer);
			inputStream.close();

			byte[] decryptedDecodedBuffer = null;

			try {
				// A decryption failure is logged, and the load then fails.
				decryptedDecodedBuffer = CryptoUtil.decrypt(buffer);
			} catch (InvalidKeyException invalidKeyException) {
				invalidKeyException.printStackTrace();
			} catch (NoSuchAlgorithmException noSuchAlgorithmException) {
				noSuchAlgorithmException.printStackTrace();
			} catch (NoSuchPaddingException noSuchPaddingException) {
				noSuchPaddingException.printStackTrace();
			} catch (InvalidAlgorithmParameterException invalidAlgorithmParameterException) {
				invalidAlgorithmParameterException.printStackTrace();
			} catch (IllegalBlockSizeException illegalBlockSizeException) {
				illegalBlockSizeException.printStackTrace();
			} catch (BadPaddingException badPaddingException) {
				badPaddingException.printStackTrace();
			}

			if (decryptedDecodedBuffer == null) {
				return false;
			}
			// Bytes become text with the platform default charset.
			StringReader sr = new StringReader(new String(decryptedDecodedBuffer));
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(sr);
			Document xmlTreeParser = new Document();
			xmlTreeParser.parse(xmlPullParser);
			Element xmlNode = xmlTreeParser.getRootElement();
			// The walk starts at the root whatever its name; only element names listed in
			// parseNode affect state.
			parseNode(xmlNode, 0);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e2) {
			e2.printStackTrace();
			return false;
		} catch (XmlPullParserException e3) {
			e3.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * True for null, empty or all-whitespace text, such as a lone newline.
	 */
	private static boolean isBlank(String str) {
		if (str == null || str.length() == 0) {
			return true;
		}

		int l = str.length();

		for (int i = 0; i < l; i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}

		return true;
	}
}
