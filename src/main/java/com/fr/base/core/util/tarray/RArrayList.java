package com.fr.base.core.util.tarray;

import java.math.BigInteger;

/**
 * Block arithmetic for RArrayUtils: bytes cut into blocks, and each block raised to an exponent
 * modulo n.
 */
public class RArrayList {
	private RArrayList() {
	}

	/**
	 * Cuts the bytes into blocks of blockSize; the last block holds the rest.
	 */
	public static byte[][] byteToBlocchi(byte[] bytes, int blockSize) {
		int count = (bytes.length + blockSize - 1) / blockSize;
		byte[][] blocks = new byte[count][];
		for(int i = 0; i < count; i++) {
			int length = Math.min(blockSize, bytes.length - i * blockSize);
			blocks[i] = new byte[length];
			System.arraycopy(bytes, i * blockSize, blocks[i], 0, length);
		}
		return blocks;
	}

	/**
	 * Joins the blocks back into one byte array.
	 */
	public static byte[] blocchiToByte(byte[][] blocks) {
		int length = 0;
		for(int i = 0; i < blocks.length; i++) {
			length += blocks[i].length;
		}
		byte[] bytes = new byte[length];
		int offset = 0;
		for(int i = 0; i < blocks.length; i++) {
			System.arraycopy(blocks[i], 0, bytes, offset, blocks[i].length);
			offset += blocks[i].length;
		}
		return bytes;
	}

	/**
	 * Each block, read as a positive number, raised to e modulo n.
	 */
	public static BigInteger[] encodeRSA(byte[][] blocks, BigInteger n, BigInteger e) {
		BigInteger[] result = new BigInteger[blocks.length];
		for(int i = 0; i < blocks.length; i++) {
			result[i] = new BigInteger(1, blocks[i]).modPow(e, n);
		}
		return result;
	}

	/**
	 * Each number raised to d modulo n, given back as the bytes of a block.
	 */
	public static byte[][] decodeRSA(BigInteger[] numbers, BigInteger n, BigInteger d) {
		byte[][] blocks = new byte[numbers.length][];
		for(int i = 0; i < numbers.length; i++) {
			byte[] bytes = numbers[i].modPow(d, n).toByteArray();
			// drops the sign byte that toByteArray may put in front
			if(bytes.length > 1 && bytes[0] == 0) {
				byte[] trimmed = new byte[bytes.length - 1];
				System.arraycopy(bytes, 1, trimmed, 0, trimmed.length);
				bytes = trimmed;
			}
			blocks[i] = bytes;
		}
		return blocks;
	}
}
