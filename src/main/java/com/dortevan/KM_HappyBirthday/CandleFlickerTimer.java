/*
 * Animates one candle's flame over a 540 ms countdown that ticks every 90 ms, cycling fire04,
 * fire05, fire06, fire05 and fire04. onFinish shows fire03 and restarts the countdown, so the
 * animation loops until cancelled. Each tick and each finish hides the flame once the candle's
 * candleLit entry is false.
 */
package com.dortevan.KM_HappyBirthday;

import android.os.CountDownTimer;
import android.view.View;

final class CandleFlickerTimer extends CountDownTimer{
	private CakeCandles owner;
	private final int candleIndex;

	CandleFlickerTimer(CakeCandles owner, int index ){
		super(540,90);
		this.owner = owner;
		this.candleIndex = index;
	}
	@Override
	public final void onFinish() {		
		if(!owner.candleLit[candleIndex]){
			owner.candleViews[candleIndex].setVisibility(View.INVISIBLE);
		}
		owner.candleViews[candleIndex].setImageResource(owner.activity.getResources().getIdentifier(
				"drawable/fire03", null, owner.activity.getPackageName()));
		this.start();
	}

	@Override
	public final void onTick(long millisUntilFinished) {
		if(!owner.candleLit[candleIndex]){
			owner.candleViews[candleIndex].setVisibility(View.INVISIBLE);
		}
		// Thresholds sit just under multiples of 90, giving each tick its own band; a tick with
		// 400 ms left shows fire05, and one with 89 ms or less keeps the current frame until
		// onFinish.
		if (millisUntilFinished > 449) {
			owner.candleViews[candleIndex].setImageResource(owner.activity.getResources().getIdentifier(
					"drawable/fire04", null, owner.activity.getPackageName()));
		} else if (millisUntilFinished > 359) {
			owner.candleViews[candleIndex].setImageResource(owner.activity.getResources().getIdentifier(
					"drawable/fire05", null, owner.activity.getPackageName()));
		} else if (millisUntilFinished > 269) {
			owner.candleViews[candleIndex].setImageResource(owner.activity.getResources().getIdentifier(
					"drawable/fire06", null, owner.activity.getPackageName()));
		} else if (millisUntilFinished > 179) {
			owner.candleViews[candleIndex].setImageResource(owner.activity.getResources().getIdentifier(
					"drawable/fire05", null, owner.activity.getPackageName()));
		} else if (millisUntilFinished > 89) {
			owner.candleViews[candleIndex].setImageResource(owner.activity.getResources().getIdentifier(
					"drawable/fire04", null, owner.activity.getPackageName()));
		}
	}
}
