/*
 * Switches an activity's window to the 32-bit RGBA pixel format and turns on dithering; only that
 * window is affected.
 */
package com.dortevan.colors;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Window;
import android.view.WindowManager;

final public class WindowConfigurer {
	final public static void configure(Activity activity) {
		Window window = activity.getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
	}
}
