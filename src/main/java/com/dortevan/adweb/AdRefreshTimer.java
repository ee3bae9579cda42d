package com.dortevan.adweb;

import android.os.CountDownTimer;
import android.view.View;

final class AdRefreshTimer extends CountDownTimer {
	private AdWebController owner;
		
	AdRefreshTimer(AdWebController owner) {
		super(120000, 12000);
		this.owner = owner;
	}
		
	public final void onTick(long millisUntilFinished) {
		// From the second tick on, the SDK ad view replaces the web page
		if(millisUntilFinished < 108000) {
			owner.webView.setVisibility(View.GONE);
			owner.adView.setVisibility(View.VISIBLE);
		}
	}
		
	public final void onFinish() {
		owner.adView.setVisibility(View.GONE);
		owner.webView.setVisibility(View.VISIBLE);
			
		this.start();
	}
}
