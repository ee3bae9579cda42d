/*
 * Sets up the splash screen for an activity: it sets the layout, configures the window and starts
 * the ad web controller. It then either restores the two layout visibilities from retained state
 * or starts the timed image-then-layout sequence. stop cancels the ad timer and whichever splash
 * timer is currently stored in timer.
 */
package com.dortevan.adsplash;

import android.app.Activity;
import android.os.CountDownTimer;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dortevan.adweb.AdWebController;
import com.dortevan.colors.WindowConfigurer;
import com.dortevan.viewids.ActivityInitializer;

final public class SplashController {
	private AdWebController webController = null;
	CountDownTimer timer = null;
	
	public SplashController(Activity activity, Object retainedState) {
		// Set view to layout and configure window
		activity.setContentView(LayoutResIds.layoutRes);
		WindowConfigurer.configure(activity);
		new ActivityInitializer(activity);
		
		if(webController == null) {
			WebView webView = ((WebView)activity.findViewById(SplashViewIds.adWebView));
			webController = new AdWebController(activity, webView);
		}
		
		if(retainedState != null) {
			RelativeLayout logo = (RelativeLayout)(activity.findViewById(SplashViewIds.splashLayout));
			RelativeLayout main = (RelativeLayout)(activity.findViewById(SplashViewIds.mainLayout));
			// Retained state must be a String array whose first two entries are decimal View
			// visibility values for the splash and main layouts. For example, {"8", "0"} hides the
			// splash layout and shows the main one.
			String[] visibilities = (String[])retainedState;
			
			logo.setVisibility(Integer.parseInt(visibilities[0]));
			main.setVisibility(Integer.parseInt(visibilities[1]));
		} else {
			timer = new ImageTimer(this, activity).start();
		}
	}
	
	public final void stop() {
		if(webController != null)
			webController.cancel();
		
		if(timer != null)
			timer.cancel();
	}
}
