/*
 * A single two-second countdown that ignores its ticks. When it finishes, it sets the splash image
 * and starts a LayoutTimer. It stores that timer in the controller's timer field so that
 * SplashController.stop also cancels the second stage.
 */
package com.dortevan.adsplash;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.ImageView;

final class ImageTimer extends CountDownTimer {
	private SplashController controller;
	private final Activity activity;
	
	ImageTimer(SplashController controller, Activity activity) {
		super(2000, 2000);
		this.controller = controller;
		this.activity = activity;
	}
	 
	public final void onTick(long millisUntilFinished) {
	}
	
	public final void onFinish() {
		((ImageView)(activity.findViewById(SplashViewIds.splashImage))).setImageResource(DrawableIds.imageRes);
		controller.timer = new LayoutTimer(this, activity).start();
	}
}
