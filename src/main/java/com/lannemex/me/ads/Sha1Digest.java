/*
 * Computes a 20-byte SHA-1 hash of a whole byte array in one call. digest pads the input to whole
 * 64-byte blocks, expands each block into an 80-word schedule, runs four 20-step rounds on a copy
 * of the state and adds the result back, then writes the five state words out big-endian. The
 * state and schedule arrays are instance fields reused by every call, so concurrent calls on one
 * instance would overwrite each other's work.
 */
package com.lannemex.me.ads;

public class Sha1Digest {
	private final int[] initialState = new int[] { 0x67452301, 0xEFCDAB89,
			0x98BADCFE, 0x10325476, 0xC3D2E1F0 };

	private int[] state = new int[5];
	private int[] schedule = new int[80];
	

    /**
     * Called only with amounts 1, 5 and 30, so both shifts stay within 1 to 31 and the bits
     * shifted out on the left come back on the right.
     */
    private static int rotateLeft(int x, int amount) {
        return (x << amount) | (x >>> (32 - amount));
    }

	/**
	 * A null input fails at input.length with a NullPointerException.
	 */
	final byte[] digest(byte[] input) {
		// Restarting from the initial values on each call lets one instance hash several inputs
		// one after another.
		System.arraycopy(this.initialState, 0, this.state, 0,
				this.initialState.length);

		int remainder = input.length % 64;
		int extraBytesNeeded = 0;

		// Number of zero bytes between the 0x80 marker and the 8-byte length,
		// so that the padded message is a multiple of 64 bytes.
		if (remainder < 56) {
			// Marker, zeros and length fit into the current block.
			extraBytesNeeded = 55 - remainder;
		} else if (remainder == 56) {
			// A whole extra block is needed.
			extraBytesNeeded = 63;
		} else {
			// This is where it wraps into another block.
			extraBytesNeeded = 63 + (56 - remainder);
		}

		// Worked sizes: empty input gives 0+1+55+8 = 64 bytes, one block; 3 bytes give 3+1+52+8 =
		// 64; 56 bytes give 56+1+63+8 = 128; 60 bytes give 60+1+59+8 = 128.
		byte[] byteArrayToHash = new byte[input.length + 1 + extraBytesNeeded
				+ 8];
		System.arraycopy(input, 0, byteArrayToHash, 0, input.length);

		int index = input.length;

		// Append the 0x80 marker byte.
		byteArrayToHash[index++] = (byte) 0x80;

		for (int i = 0; i < extraBytesNeeded; i++) {
			byteArrayToHash[index++] = 0;
		}

		// Convert bit length of bytes passed to the function into 64
		// bits represented in a byte[]
		long bitLength = ((long) input.length) * 8;

		byte byte0 = (byte) (bitLength & 0xFF);
		byte byte1 = (byte) ((bitLength >> 8) & 0xFF);
		byte byte2 = (byte) ((bitLength >> 16) & 0xFF);
		byte byte3 = (byte) ((bitLength >> 24) & 0xFF);
		byte byte4 = (byte) ((bitLength >> 32) & 0xFF);
		byte byte5 = (byte) ((bitLength >> 40) & 0xFF);
		byte byte6 = (byte) ((bitLength >> 48) & 0xFF);
		byte byte7 = (byte) (bitLength >> 56);

		// The bit length fills the last 8 bytes, most significant byte first; for a 3-byte input
		// bitLength is 24, so the final byte is 24 and the other seven are 0.
		byteArrayToHash[index++] = byte7;
		byteArrayToHash[index++] = byte6;
		byteArrayToHash[index++] = byte5;
		byteArrayToHash[index++] = byte4;
		byteArrayToHash[index++] = byte3;
		byteArrayToHash[index++] = byte2;
		byteArrayToHash[index++] = byte1;
		byteArrayToHash[index] = byte0;

		int[] workingState = new int[5];

		// Cycle through each 512 bit block.
		for (int blockNum = 0; blockNum < byteArrayToHash.length / 64; blockNum++) {
			for (int i = 0; i < 16; i++) {
				// blockNum << 6 is the block's byte offset and i << 2 the word's offset; four
				// bytes form one big-endian word, and & 255 stops negative bytes from
				// sign-extending.
				this.schedule[i] = ((((byteArrayToHash[(blockNum << 6) + (i << 2)] & 255) << 24) | ((byteArrayToHash[(blockNum << 6)
						+ (i << 2) + 1] & 255) << 16))
						| ((byteArrayToHash[(blockNum << 6) + (i << 2) + 2] & 255) << 8)
						| (byteArrayToHash[((blockNum << 6) + (i << 2)) + 3] & 255));
			}

			// Work out remaining words of the schedule.
			for (int i = 16; i <= 79; i++) {
				// Each later word XORs four earlier words and rotates the result left by 1.
				this.schedule[i] = rotateLeft(
						(((this.schedule[i - 3] ^ this.schedule[i - 8]) ^ this.schedule[i - 14]) ^ this.schedule[i - 16]),
						1);
			}

			// Set working state to current state.
			for (int i = 0; i < workingState.length; i++) {
				// The rounds work on a copy, so the block's input state is still there to add back
				// at the end.
				workingState[i] = this.state[i];
			}

			// Execute 80 transformed ops on work.
			for (int i = 0; i <= 19; i++) {
				int temp = (rotateLeft(workingState[0], 5) + ((workingState[1] & workingState[2]) | (~workingState[1] & workingState[3])))
						+ workingState[4] + this.schedule[i]
						+ 0x5A827999;
				// Each step shifts the five words down one slot, rotating word 1 by 30 on its way
				// to slot 2, and temp becomes slot 0.
				workingState[4] = workingState[3];
				workingState[3] = workingState[2];
				workingState[2] = rotateLeft(workingState[1], 30);
				workingState[1] = workingState[0];
				workingState[0] = temp;
			}

			for (int i = 20; i <= 39; i++) {
				int temp = ((rotateLeft(workingState[0], 5) + (workingState[1] ^ workingState[2] ^ workingState[3]))
						+ workingState[4] + this.schedule[i]) + 0x6ED9EBA1;
				workingState[4] = workingState[3];
				workingState[3] = workingState[2];
				workingState[2] = rotateLeft(workingState[1], 30);
				workingState[1] = workingState[0];
				workingState[0] = temp;
			}

			for (int i = 40; i <= 59; i++) {
				// Majority function: each result bit is the value held by at least two of the
				// three words.
				int temp = ((rotateLeft(workingState[0], 5) + ((workingState[1] & workingState[2]) | (workingState[1] & workingState[3]) | (workingState[2] & workingState[3])))
						+ workingState[4] + this.schedule[i]) + 0x8F1BBCDC;
				workingState[4] = workingState[3];
				workingState[3] = workingState[2];
				workingState[2] = rotateLeft(workingState[1], 30);
				workingState[1] = workingState[0];
				workingState[0] = temp;
			}

			for (int i = 60; i <= 79; i++) {
				int temp = ((rotateLeft(workingState[0], 5) + (workingState[1] ^ workingState[2] ^ workingState[3]))
						+ workingState[4] + this.schedule[i]) + 0xCA62C1D6;

				workingState[4] = workingState[3];
				workingState[3] = workingState[2];
				workingState[2] = rotateLeft(workingState[1], 30);
				workingState[1] = workingState[0];
				workingState[0] = temp;
			}

			for (int i = 0; i < workingState.length; i++) {
				// int addition wraps at 32 bits, which keeps every state word a 32-bit sum.
				this.state[i] = this.state[i] + workingState[i];
			}

			for (int i = 0; i < this.schedule.length; i++) {
				// Zeroing the schedule after each block leaves no message words in the field
				// between blocks or calls.
				this.schedule[i] = 0;
			}
		}

		byte[] output = new byte[20];

		for (int i = 0; i < this.state.length; i++) {
			int outputPos = i << 2;
			int value = this.state[i];
			// The byte cast keeps only the low 8 bits, so >> and >>> give the same byte here.
			output[outputPos] = (byte) (value >> 24);
			output[outputPos + 1] = (byte) (value >>> 16);
			output[outputPos + 2] = (byte) (value >>> 8);
			output[outputPos + 3] = (byte) value;
		}

		return output;
	}
}
