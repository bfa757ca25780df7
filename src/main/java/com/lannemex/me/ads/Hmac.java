package com.lannemex.me.ads;

public class Hmac {
	/**
	 * HMAC signature
	 * 
	 */
	static byte[] hmac(String text, String keyString) {

		byte[] ipadByte = new byte[64];

		byte[] opadByte = new byte[64];

		byte[] key = new byte[64];

		byte[] keyBytes = keyString.getBytes();
		int keyLength = keyBytes.length;
		Sha1Digest sha1 = new Sha1Digest();
		if (keyLength > 64) {
			/*
			 * A key longer than 64 is replaced by its message digest.
			 */
			keyBytes = sha1.digest(keyBytes);// Message Digest.
			keyLength = keyBytes.length;
			for (int i = 0; i < keyLength; i++) {
				key[i] = keyBytes[i];
			}
		} else {
			/*
			 * A shorter key is copied and padded with zeros to 64 bytes.
			 */
			for (int i = 0; i < keyBytes.length; i++) {
				key[i] = keyBytes[i];
			}
		}

		for (int i = keyLength; i < 64; i++) {
			key[i] = 0;
		}

		for (int i = 0; i < 64; i++) {
			ipadByte[i] = (byte) (key[i] ^ 0x36);
			opadByte[i] = (byte) (key[i] ^ 0x5c);
		}

		byte[] opadAndMessageDigest = concat(opadByte, sha1.digest(concat(ipadByte,
				text.getBytes())));

		return sha1.digest(opadAndMessageDigest);
	}

	/**
	 * Concatenates two byte arrays.
	 */
	private static byte[] concat(byte[] bytes1, byte[] bytes2) {
		byte[] result = new byte[bytes1.length + bytes2.length];
		for (int i = 0; i < bytes1.length; i++) {
			result[i] = bytes1[i];
		}
		for (int i = 0; i < bytes2.length; i++) {
			result[i + bytes1.length] = bytes2[i];
		}
		return result;
	}
}
