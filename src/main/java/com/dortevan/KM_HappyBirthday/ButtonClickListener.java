/*
 * Forwards each click to Main.lightCake, which relights the cake's candles and restarts listening.
 */
package com.dortevan.KM_HappyBirthday;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
	private Main activity;

	ButtonClickListener (Main mainActivity){
		this.activity = mainActivity;
	}
	@Override
	public final void onClick(View view) {
		activity.lightCake();
	}

}
