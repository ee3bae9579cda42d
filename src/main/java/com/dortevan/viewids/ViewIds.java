/*
 * Holds one int view id constant, assigned in a static initializer.
 */
package com.dortevan.viewids;

public final class ViewIds {
	public final static int webViewId;
	
	static {
		webViewId = 2131230731;
	}
}
