package com.lannemex.me.ads;

/**
 * This class, Md5Digest takes an arbitrary-length 
 * input and generates a 128-Bit finger print of the  
 * input, returned as a lowercase hex string.
 */
final public class Md5Digest {
	/** The 4 32-Bit registers*/
	private long state[];
	/** The current 64-byte input block */
	private byte buffer[];
	/** Size of the Input in bits */
	private long count[];
	/** The finger print of the input */
	private byte digest[];
	private String hexResult;
	/** Helper Array for hex output */
	private static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };  
	/** The padding appended to the input: 0x80 followed by zeros */
	private static byte padding[] = new byte[64]; 
	static {
		// Padding always starts with the single 0x80 marker byte; the rest are zeros.
		padding[0] = (byte) 128;
	}
	

	/** A private constructor for this class. Allocates the buffers and
	 * sets up the 4 registers (A, B, C, D).*/
	private Md5Digest(){
		count = new long[2];
		buffer = new byte[64];
		state = new long[4];
		digest = new byte[16];
		reset();
	}
	
	/**
	 * One shared instance; every digest call reuses its state, count and buffer arrays, so calls
	 * must not overlap.
	 */
	private static Md5Digest instance;
	/**
	 * 
	 * Get a md5 digest instance of this class.
	 */
	final static Md5Digest getInstance(){
		if(instance == null){
			instance = new Md5Digest();
		}
		return instance;
	}
	/**
	 * The digest
	 * 	 
	 * @param string String
	 * 
	 * @return String
	 */
	final String digest(String string) {
		// Clears the bit count and registers so each call hashes only its own string.
		reset();
		byte[] stringBytes = string.getBytes();
		update(stringBytes,stringBytes.length);
		byte bits[] = new byte[8];
		// The bit length is captured before padding, because the padding updates below also
		// advance count.
		encodeWords(bits, this.count, 8);
		long low = (count[0] >>> 3);
		int index = (int) low & 0x3f;
		// Pads up to 56 bytes mod 64, leaving room for the 8 length bytes; e.g. index 10 gives 46
		// bytes, and index 60 gives 60 bytes (reaching 120 = 64 + 56).
		int padLen = (index < 56) ? (56 - index) : (120 - index);
		update(padding, padLen);
		update(bits, 8);
		// Only the low 32 bits of each register are written, since encodeWords keeps one byte per
		// shift.
		encodeWords(digest, state, 16);
		hexResult = "";
		for(int i=0;i<16;i++){
			// Two hex digits per byte, high nibble first; the & 0xf drops the sign bits of a
			// negative byte.
			hexResult += (new String(new char[]{hexDigits[(digest[i] >>> 4) & 0xf], hexDigits[digest[i] & 0xf]}));
		}
		return hexResult;
	}
	/**
	 * Resets the internal state of this class. Called internally.
	 */
	private final void reset() {
		count[0] = 0;
		count[1] = 0;
		state[0] = 0x67452301L;
		state[1] = 0xefcdab89L;
		state[2] = 0x98badcfeL;
		state[3] = 0x10325476L;
	}

	/** One step of the first round; gg, hh and ii differ only in the mixing function.
	 * @param a register being updated
	 * @param b second register
	 * @param c third register
	 * @param d fourth register
	 * @param x input word
	 * @param s Number of bits of rotation
	 * @param ac additive constant
	 * @return the new value of the register
	 */
	
	private final long ff(long a, long b, long c, long d, long x, long s, long ac) {
		a += ((b & c) | ((~b) & d)) + x + ac;
		// Rotates within the low 32 bits through int casts. Bits above 32 in any register are
		// never used, because the casts and the byte masks in encodeWords ignore them.
		a = ((int) a << (int) s) | ((int) a >>> ((int) (32L - s)));
		a += b;
		return a;

	}

	private final long gg(long a, long b, long c, long d, long x, long s, long ac) {
		a += ((b & d) | (c & (~d))) + x + ac;
		a = ((int) a << (int) s) | ((int) a >>> ((int) (32L - s)));
		a += b;
		return a;
	}
	
	private final long hh(long a, long b, long c, long d, long x, long s, long ac) {
		a += ((b ^ c) ^ d) + x + ac;
		a = ((int) a << (int) s) | ((int) a >>> ((int) (32L - s)));
		a += b;
		return a;
	}

	private final long ii(long a, long b, long c, long d, long x, long s, long ac) {
		a += ((c ^ (b | (~d)))) + x + ac;
		a = ((int) a << (int) s) | ((int) a >>> ((int) (32L - s)));
		a += b;
		return a;
	}

	/**
	 * Adds msgLen bytes to the running hash. count holds the total length in bits, and index is
	 * how many bytes already sit in buffer (0 to 63).
	 */
	private final void update(byte[] msgBytes, int msgLen) {
		byte block[] = new byte[64];
		long low = (count[0] >>> 3);
		int index = (int) low & 0x3f;

		count[0] += (msgLen << 3);
		// A wrapped low word means a carry into count[1].
		if (count[0] < (msgLen << 3))
			count[1]++;
		count[1] += (msgLen >>> 29);
		int partLen = 64 - index;
		int i = 0;
		// Once the input completes the buffered block, that block is hashed and then whole 64-byte
		// chunks are hashed straight from msgBytes. E.g. index 20 and msgLen 200: 44 bytes fill
		// the buffer, chunks start at 44 and 108, and the last 28 bytes are buffered at 0.
		if (msgLen >= partLen) {
			copyBytes(buffer, msgBytes, index, 0, partLen);
			transform(buffer);
			i = partLen;
			// Continues only while a full 64 bytes remain from i.
			while ((i + 63) < msgLen) {
				copyBytes(block, msgBytes, 0, i, 64);
				transform(block);
				i += 64;
			}
			index = 0;
		}		
		// Leftover bytes wait in buffer for the next update.
		copyBytes(buffer, msgBytes, index, i, msgLen - i);
	}
	private static void copyBytes(byte[] dst, byte[] src, int dstPos, int srcPos, int len){
		for(int pos=0;pos<len;pos++){
			dst[dstPos+pos] = src[srcPos+pos];
		}
	}

	/**
	 * Processes one 64-byte block and adds the result into state.
	 */
	private final void transform(byte block[]) {
		long a = state[0];
		long b = state[1];
		long c = state[2];
		long d = state[3];
		long temp[] = new long[16];
		for (int i = 0, index = 0; i < 64; i = i + 4, index++) {
			// Reads 16 little-endian 32-bit words from the block.
			temp[index] = (toUnsigned(block[i])) | (toUnsigned(block[i + 1]) << 8)
			| (toUnsigned(block[i + 2]) << 16)
			| (toUnsigned(block[i + 3]) << 24);
		}
		a = ff(a, b, c, d, temp[0], 7, 3614090360L);
		d = ff(d, a, b, c, temp[1], 12, 3905402710L);
		c = ff(c, d, a, b, temp[2], 17, 606105819);
		b = ff(b, c, d, a, temp[3], 22, 3250441966L);
		a = ff(a, b, c, d, temp[4], 7, 4118548399L);
		d = ff(d, a, b, c, temp[5], 12, 1200080426);
		c = ff(c, d, a, b, temp[6], 17, 2821735955L);
		b = ff(b, c, d, a, temp[7], 22, 4249261313L);
		a = ff(a, b, c, d, temp[8], 7, 1770035416);
		d = ff(d, a, b, c, temp[9], 12, 2336552879L);
		c = ff(c, d, a, b, temp[10], 17, 4294925233L);
		b = ff(b, c, d, a, temp[11], 22, 2304563134L);
		a = ff(a, b, c, d, temp[12], 7, 1804603682);
		d = ff(d, a, b, c, temp[13], 12, 4254626195L);
		c = ff(c, d, a, b, temp[14], 17, 2792965006L);
		b = ff(b, c, d, a, temp[15], 22, 1236535329);
		a = gg(a, b, c, d, temp[1], 5, 4129170786L);
		d = gg(d, a, b, c, temp[6], 9, 3225465664L);
		c = gg(c, d, a, b, temp[11], 14, 643717713);
		b = gg(b, c, d, a, temp[0], 20, 3921069994L);
		a = gg(a, b, c, d, temp[5], 5, 3593408605L);
		d = gg(d, a, b, c, temp[10], 9, 38016083);
		c = gg(c, d, a, b, temp[15], 14, 3634488961L);
		b = gg(b, c, d, a, temp[4], 20, 3889429448L);
		a = gg(a, b, c, d, temp[9], 5, 568446438L);
		d = gg(d, a, b, c, temp[14], 9, 3275163606L);
		c = gg(c, d, a, b, temp[3], 14, 4107603335L);
		b = gg(b, c, d, a, temp[8], 20, 1163531501);
		a = gg(a, b, c, d, temp[13], 5, 2850285829L);
		d = gg(d, a, b, c, temp[2], 9, 4243563512L);
		c = gg(c, d, a, b, temp[7], 14, 1735328473);
		b = gg(b, c, d, a, temp[12], 20, 2368359562L);
		a = hh(a, b, c, d, temp[5], 4, 4294588738L);
		d = hh(d, a, b, c, temp[8], 11, 2272392833L);
		c = hh(c, d, a, b, temp[11], 16, 1839030562);
		b = hh(b, c, d, a, temp[14], 23, 4259657740L);
		a = hh(a, b, c, d, temp[1], 4, 2763975236L);
		d = hh(d, a, b, c, temp[4], 11, 1272893353);
		c = hh(c, d, a, b, temp[7], 16, 4139469664L);
		b = hh(b, c, d, a, temp[10], 23, 3200236656L);
		a = hh(a, b, c, d, temp[13], 4, 681279174);
		d = hh(d, a, b, c, temp[0], 11, 3936430074L);
		c = hh(c, d, a, b, temp[3], 16, 3572445317L);
		b = hh(b, c, d, a, temp[6], 23, 76029189);
		a = hh(a, b, c, d, temp[9], 4, 3654602809L);
		d = hh(d, a, b, c, temp[12], 11, 3873151461L);
		c = hh(c, d, a, b, temp[15], 16, 530742520);		
		b = hh(b, c, d, a, temp[2], 23, 3299628645L);
		a = ii(a, b, c, d, temp[0], 6, 4096336452L);
		d = ii(d, a, b, c, temp[7], 10, 1126891415);
		c = ii(c, d, a, b, temp[14], 15, 2878612391L);
		b = ii(b, c, d, a, temp[5], 21, 4237533241L);
		a = ii(a, b, c, d, temp[12], 6, 1700485571);
		d = ii(d, a, b, c, temp[3], 10, 2399980690L);
		c = ii(c, d, a, b, temp[10], 15, 4293915773L);
		b = ii(b, c, d, a, temp[1], 21, 2240044497L);
		a = ii(a, b, c, d, temp[8], 6, 1873313359);
		d = ii(d, a, b, c, temp[15], 10, 4264355552L);
		c = ii(c, d, a, b, temp[6], 15, 2734768916L);
		b = ii(b, c, d, a, temp[13], 21, 1309151649);
		a = ii(a, b, c, d, temp[4], 6, 4149444226L);
		d = ii(d, a, b, c, temp[11], 10, 3174756917L);
		c = ii(c, d, a, b, temp[2], 15, 718787259);
		b = ii(b, c, d, a, temp[9], 21, 3951481745L);
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;		
	}

	/**
	 * Writes each word as 4 little-endian bytes; len must be a multiple of 4, with len/4 words in
	 * src.
	 */
	private static void encodeWords(byte[] dst, long[] src, int len){
		for (int i = 0, pos = 0; i < len; i = i + 4, pos++) {
			dst[i] = (byte)(src[pos] & 0xff);
			dst[i + 1] = (byte)((src[pos] >>> 8) & 0xff);
			dst[i + 2] = (byte)((src[pos] >>> 16) & 0xff);
			dst[i + 3] = (byte)((src[pos] >>> 24) & 0xff);
		}
	}
	/**
	 * Gives 0 to 255, so sign extension cannot set bits in the ORed word.
	 */
	private static long toUnsigned(byte value){
		long ret = value;
		if(value<0){
			ret &= 0xff;
		}
		return ret;
	}
}
