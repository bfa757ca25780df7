/*
 * Checks the SDK's own SHA-1, MD5, HMAC-SHA1 and Base64 against the JDK's on inputs chosen around
 * block and padding edges, then pins the AdUtils rules the bar depends on: URL encoding,
 * gradients, alpha, hit tests and nearest-pixel scaling. Only the scaling test starts the
 * emulator, which Image needs.
 */
package com.lannemex.me.ads;

import static org.junit.Assert.*;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.microedition.lcdui.Image;

import org.galnodex.melib.Emulator;
import org.junit.Test;

/**
 * The SDK's own digests and encodings against the JDK's, and the AdUtils rules the ad bar rests on.
 */
public class AdRulesTest {

	/** ASCII text of the given length, around the 56- and 64-byte padding edges when asked. */
	private static String text(int length) {
		StringBuilder sb = new StringBuilder();
		// Characters run from '!' through 90 printable ASCII codes and repeat, so each is one
		// byte.
		for (int i = 0; i < length; i++) {
			sb.append((char) ('!' + i % 90));
		}
		return sb.toString();
	}

	/**
	 * 55 still fits the 0x80 byte and the 8-byte length in one 64-byte block, 56 does not; 64, 119
	 * and 120 sit at the next block edges.
	 */
	private static final int[] LENGTHS = { 0, 1, 55, 56, 57, 63, 64, 65, 119, 120, 200 };

	@Test
	public void sha1AndMd5MatchTheJdkAroundThePaddingEdges() throws Exception {
		for (int length : LENGTHS) {
			byte[] input = text(length).getBytes();
			assertArrayEquals("length " + length, MessageDigest.getInstance("SHA-1").digest(input),
					new Sha1Digest().digest(input));
			// Md5Digest takes a String and returns lowercase hex, so the JDK's bytes are turned to
			// hex to compare.
			assertEquals("length " + length, HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(input)),
					Md5Digest.getInstance().digest(text(length)));
		}
		// characters of more than one byte are hashed whole
		assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest("\u00e9\u4e2d".getBytes())),
				Md5Digest.getInstance().digest("\u00e9\u4e2d"));
	}

	@Test
	public void hmacMatchesTheJdkForKeysUnderAtAndOver64Bytes() throws Exception {
		// HMAC hashes keys longer than its 64-byte block first, so 64 and 65 test that edge.
		for (int keyLength : new int[] { 1, 20, 64, 65, 100 }) {
			String key = text(keyLength);
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA1"));
			for (int length : new int[] { 0, 55, 64, 120 }) {
				assertArrayEquals("key " + keyLength + ", text " + length, mac.doFinal(text(length).getBytes()),
						Hmac.hmac(text(length), key));
			}
		}
	}

	@Test
	public void byteEncoderIsBase64WithPadding() {
		// Lengths 0 to 22 cover every remainder of 3, hence no padding, one '=' and two; i * 37 -
		// 100 gives bytes with the high bit set, which must not sign-extend.
		for (int length = 0; length <= 22; length++) {
			byte[] data = new byte[length];
			for (int i = 0; i < length; i++) {
				data[i] = (byte) (i * 37 - 100);
			}
			assertEquals(Base64.getEncoder().encodeToString(data), ByteEncoder.encode(data));
		}
		// encryptToText is the Base64 of the HMAC-SHA1 of the text under the key.
		assertEquals(Base64.getEncoder().encodeToString(Hmac.hmac("GET&x", "key")), AdUtils.encryptToText("GET&x", "key"));
	}

	@Test
	public void urlEncodeKeepsUnreservedCharactersAndEncodesTheRest() throws Exception {
		// Letters, digits and -._~ stay; the rest become uppercase %XX, and characters up to
		// U+00FF give one escape of their code, as U+00E9 gives %E9.
		assertEquals("aZ09-._~%20%2F%3A%40%5B%60%7B%7F%E9", AdUtils.urlEncode("aZ09-._~ /:@[`{\u007f\u00e9"));
		// U+4E2D gives three escapes, its three UTF-8 bytes.
		assertEquals("a%E4%B8%AD", AdUtils.urlEncode("a\u4e2d"));
	}

	@Test
	public void createGradientRunsFromTheBeginColorTowardsTheEnd() {
		// Six steps from black to red: red rises by 0xff / 5 = 0x33 each step and the last equals
		// the end color.
		assertArrayEquals(new int[] { 0xff000000, 0xff330000, 0xff660000, 0xff990000, 0xffcc0000, 0xffff0000 },
				AdUtils.createGradient(0xff000000, 0xffff0000, 6));
		// Alpha is stepped like the colors: 0x00 to 0xff over three steps gives 0x7f in the
		// middle, as red falling from 0xff does.
		assertArrayEquals(new int[] { 0x00ff00ff, 0x7f7f00ff, 0xff0000ff }, AdUtils.createGradient(0x00ff00ff, 0xff0000ff, 3));
		// A count of 0 or 1 gives just the begin color.
		assertArrayEquals(new int[] { 0x123456 }, AdUtils.createGradient(0x123456, 0xffffff, 0));
		assertArrayEquals(new int[] { 0x123456 }, AdUtils.createGradient(0x123456, 0xffffff, 1));
	}

	@Test
	public void applyAlphaSetsEveryAlphaFromTheTransparency() {
		int[] pixels = { 0xff123456, 0x00abcdef };
		// Transparency 0 leaves the pixels as they are and returns the same array.
		assertSame(pixels, AdUtils.applyAlpha(pixels, 0));
		assertArrayEquals(new int[] { 0xff123456, 0x00abcdef }, pixels);
		// 50 gives alpha 0x7f and 100 gives 0 on every pixel, whatever alpha it had before.
		assertArrayEquals(new int[] { 0x7f123456, 0x7fabcdef }, AdUtils.applyAlpha(pixels, 50));
		assertArrayEquals(new int[] { 0x00123456, 0x00abcdef }, AdUtils.applyAlpha(pixels, 100));
		try {
			AdUtils.applyAlpha(null, 10);
			fail();
		} catch (NullPointerException e) {
		}
	}

	@Test
	public void containsPointTakesBothEdges() {
		// A 30 x 40 rectangle at (10, 20) holds points from (10, 20) through (40, 60), both edges
		// included; 41 or 61 lies outside.
		assertTrue(AdUtils.containsPoint(10, 20, 30, 40, 10, 20));
		assertTrue(AdUtils.containsPoint(10, 20, 30, 40, 40, 60));
		assertFalse(AdUtils.containsPoint(10, 20, 30, 40, 41, 60));
		assertFalse(AdUtils.containsPoint(10, 20, 30, 40, 9, 30));
		assertFalse(AdUtils.containsPoint(10, 20, 30, 40, 20, 61));
	}

	@Test
	public void scaleImagePicksTheNearestPixels() throws Exception {
		Emulator.start();
		Image source = Image.createRGBImage(new int[] { 0xff000001, 0xff000002, 0xff000003, 0xff000004 }, 4, 1, false);
		// Asking for the source's own size returns the source itself.
		assertSame(source, AdUtils.scaleImage(source, 4, 1));
		int[] shrunk = new int[2];
		AdUtils.scaleImage(source, 2, 1).getRGB(shrunk, 0, 2, 0, 0, 2, 1);
		// Halving 4 columns to 2 picks source columns 1 and 3.
		assertArrayEquals(new int[] { 0xff000002, 0xff000004 }, shrunk);
		int[] grown = new int[8];
		// Doubling the height repeats the one source row.
		AdUtils.scaleImage(source, 4, 2).getRGB(grown, 0, 4, 0, 0, 4, 2);
		assertArrayEquals(new int[] { 0xff000001, 0xff000002, 0xff000003, 0xff000004, 0xff000001, 0xff000002,
				0xff000003, 0xff000004 }, grown);
	}
}
