package com.bravator.sdk.c;

/**
 * Told how a download ended; url is the very String the download was given.
 */
public interface DownloadCallback {
	void onDownloadFailed(String url);

	void onDownloaded(byte[] data, String url);
}
