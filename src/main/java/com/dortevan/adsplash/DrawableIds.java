/*
 * Holds one int constant, set in a static initializer, which ImageTimer applies as the splash
 * image resource.
 */
package com.dortevan.adsplash;

public final class DrawableIds {
	public final static int imageRes;
	
	static {
		imageRes = 2130837505;
	}
}
