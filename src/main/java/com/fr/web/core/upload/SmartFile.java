package com.fr.web.core.upload;

/**
 * One uploaded file: its bytes.
 */
public class SmartFile {
	private byte[] bytes;

	SmartFile(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
