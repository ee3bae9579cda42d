/*
 * Holds the int layout resource that SplashController sets as the activity's content view.
 */
package com.dortevan.adsplash;

final public class LayoutResIds {
	final public static int layoutRes;
	
	static {
		layoutRes = 2130903051;
	}
}
