package com.dortevan.adsplash;

final public class SplashViewIds {
	final public static int adWebView;
	final public static int splashImage;
	final public static int splashLayout;
	final public static int mainLayout;
	
	static {
		adWebView = 2131230731;
		splashImage = 2131230729;
		splashLayout = 2131230728;
		mainLayout = 2131230730;
	}
}
