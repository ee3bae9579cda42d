/*
 * Second two-second stage, started by ImageTimer. When it finishes, it hides the splash layout and
 * shows the main layout, ending the splash sequence about four seconds after it began.
 */
package com.dortevan.adsplash;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;

final class LayoutTimer extends CountDownTimer {
	private ImageTimer previous;
	private final Activity activity;
	
	LayoutTimer(ImageTimer previous, Activity activity) {
		super(2000, 2000);
		this.previous = previous;
		this.activity = activity;
	}
	 
	public final void onTick(long millisUntilFinished) {
	}
	
	public final void onFinish() {
		activity.findViewById(SplashViewIds.splashLayout).setVisibility(View.GONE);
		activity.findViewById(SplashViewIds.mainLayout).setVisibility(View.VISIBLE);
	}
}
