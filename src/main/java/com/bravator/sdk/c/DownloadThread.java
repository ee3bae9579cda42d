package com.bravator.sdk.c;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * The download thread: its Handler runs the DownloadTask in each message's obj.
 */
public final class DownloadThread {
	private static Handler handler;

	public static synchronized void start() {
		if (handler == null) {
			HandlerThread thread = new HandlerThread("download");
			thread.start();
			handler = new Handler(thread.getLooper()) {
				@Override
				public final void handleMessage(Message msg) {
					((DownloadTask) msg.obj).run();
				}
			};
		}
	}

	public static Handler getHandler() {
		return handler;
	}
}
