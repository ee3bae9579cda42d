/*
 * A Runnable run on the download thread's Handler; it reads the whole response body into memory
 * and then calls exactly one of the two callback methods.
 */
package com.bravator.sdk.c;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET of url; tells callback the bytes, or the url alone on any failure.
 */
public final class DownloadTask implements Runnable {
	private DownloadCallback callback;
	private String url;

	public DownloadTask(DownloadCallback callback, String url) {
		this.callback = callback;
		this.url = url;
	}

	@Override
	public final void run() {
		byte[] data;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				in.close();
				data = out.toByteArray();
			} finally {
				// disconnect sits in finally, so the connection is released whether the read
				// succeeded or threw.
				conn.disconnect();
			}
		} catch (Exception ex) {
			callback.onDownloadFailed(url);
			return;
		}
		// Called outside the try, so an exception thrown by the callback itself is not reported as
		// a failed download.
		callback.onDownloaded(data, url);
	}
}
