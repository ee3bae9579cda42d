package com.bravator.sdk.c;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * The download thread: its Handler runs the e in each message's obj.
 */
public final class h {
	private static Handler handler;

	public static synchronized void a() {
		if (handler == null) {
			HandlerThread thread = new HandlerThread("download");
			thread.start();
			handler = new Handler(thread.getLooper()) {
				@Override
				public final void handleMessage(Message msg) {
					((e) msg.obj).run();
				}
			};
		}
	}

	public static Handler b() {
		return handler;
	}
}
