package com.lannemex.me.ads;

/**
 * Base64 (standard alphabet, '=' padding), for the signature bytes.
 */
final class ByteEncoder {

	private static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	static String encode(final byte[] data) {
		final StringBuffer sb = new StringBuffer((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			// Packs up to three bytes into 24 bits, read out as four 6-bit digits.
			int bits = (data[i] & 0xff) << 16;
			if (i + 1 < data.length) bits |= (data[i + 1] & 0xff) << 8;
			if (i + 2 < data.length) bits |= data[i + 2] & 0xff;
			sb.append(alphabet[bits >>> 18 & 0x3f]);
			sb.append(alphabet[bits >>> 12 & 0x3f]);
			sb.append(i + 1 < data.length ? alphabet[bits >>> 6 & 0x3f] : '=');
			sb.append(i + 2 < data.length ? alphabet[bits & 0x3f] : '=');
		}
		return sb.toString();
	}
}
