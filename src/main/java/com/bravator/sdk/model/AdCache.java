/*
 * Offline ad list; getAds returns the live list itself, not a copy.
 */
package com.bravator.sdk.model;

import java.util.ArrayList;
import java.util.List;

public final class AdCache {
	private List<AdInfo> ads = new ArrayList<AdInfo>();

	public final List getAds() {
		return ads;
	}

	public final void addAd(AdInfo ad) {
		ads.add(ad);
	}
}
