/*
 * Logs exceptions at error level under the bravator tag; a null message prints as "null".
 */
package com.bravator.sdk.core.log;

import android.util.Log;

public final class ErrorLogger {

	public static final void log(Exception e) {
		Log.e("bravator", String.valueOf(e.getMessage()), e);
	}
}
