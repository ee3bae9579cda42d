package com.dortevan.viewids;

import android.app.Activity;
import android.content.SharedPreferences;

public final class ActivityInitializer {
	public ActivityInitializer(Activity activity) {
		// Keys made on the first start stay for later starts; AdWebController reads them.
		SharedPreferences settings = activity.getSharedPreferences("KMValueStore", android.content.Context.MODE_PRIVATE);
		if(!settings.contains("RndKey1")) {
			settings.edit()
					.putString("RndKey1", String.valueOf((int)(Math.random() * 88888)))
					.putString("RndKey2", String.valueOf((int)(Math.random() * 88888)))
					.commit();
		}
	}
}
