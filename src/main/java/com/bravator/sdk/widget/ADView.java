/*
 * An ImageView banner that, once loadProperties is called, starts an AdsService and runs a
 * 30-second cycle: show the newest ad, then request another. It prefers the last online ad in
 * AdsService.adList and falls back to the first offline ad. A click reports the shown ad's id, and
 * onActionResult then opens that ad's action target.
 */
package com.bravator.sdk.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.bravator.sdk.ads.AdsService;
import com.bravator.sdk.core.log.ErrorLogger;
import com.bravator.sdk.model.AdInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

public final class ADView extends ImageView {
	private AdsService service;
	private AdInfo ad;

	private final Runnable refresh = new Runnable() {
		public final void run() {
			showNewestAd();
			service.requestAd();
			postDelayed(this, 30000);
		}
	};

	public ADView(Context context) {
		super(context);
		setClickable(true);
	}

	public final void loadProperties(InputStream in) {
		Properties properties = new Properties();
		// A failed load is logged, and the service still starts with whatever properties were
		// read.
		try {
			properties.load(in);
			in.close();
		} catch (IOException e) {
			ErrorLogger.log(e);
		}
		service = new AdsService(getContext(), properties);
		service.requestAd();
		postDelayed(refresh, 30000);
	}

	private void showNewestAd() {
		AdInfo newest = null;
		// Reads under the list's lock; the newest ad is the last element.
		synchronized (AdsService.adList) {
			if (AdsService.adList.size() > 0)
				newest = (AdInfo) AdsService.adList.get(AdsService.adList.size() - 1);
		}
		if (newest == null && AdsService.offlineAds != null && AdsService.offlineAds.getAds().size() > 0)
			newest = (AdInfo) AdsService.offlineAds.getAds().get(0);
		if (newest == null || newest.getImages() == null || newest.getImages().size() == 0)
			return;
		ad = newest;
		List images = ad.getImages();
		// Rotates through the images: with 3 images and a stored index of 4, it shows image 1 and
		// stores 2.
		int index = ad.getCurrentIndex() % images.size();
		byte[] image = (byte[]) images.get(index);
		setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
		ad.setCurrentIndex(index + 1);
	}

	@Override
	public final boolean performClick() {
		// A click reports only after some ad has been shown.
		if (ad != null)
			service.reportAction(this, ad.getId());
		return super.performClick();
	}

	public final void onActionResult() {
		// Runs on the UI thread and opens the action target of the ad shown most recently, as a
		// VIEW intent.
		post(new Runnable() {
			public final void run() {
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getAction().getTarget())));
			}
		});
	}
}
