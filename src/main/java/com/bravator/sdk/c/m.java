package com.bravator.sdk.c;

/**
 * Told how a download ended; url is the very String the download was given.
 */
public interface m {
	void a(String url);

	void a(byte[] data, String url);
}
