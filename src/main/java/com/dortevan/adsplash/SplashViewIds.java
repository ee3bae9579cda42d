/*
 * View ids for the splash screen, set once at class load: the web view id comes from ViewIds, the
 * others are literals.
 */
package com.dortevan.adsplash;

import com.dortevan.viewids.ViewIds;

final public class SplashViewIds {
	final public static int adWebView;
	final public static int splashImage;
	final public static int splashLayout;
	final public static int mainLayout;
	
	static {
		adWebView = ViewIds.webViewId;
		splashImage = 2131230729;
		splashLayout = 2131230728;
		mainLayout = 2131230730;
	}
}
