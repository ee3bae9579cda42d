/*
 * Holds ad state shared across the SDK in static fields and hands network work to a background
 * Handler. The constructor loads the saved offline ads once per process, starts a worker thread
 * and blocks until handler is set, so requestAd and reportAction can use it right away. Each
 * network call builds a fresh AdFetcher with an AdUpdateObserver attached, so replies come back
 * through that observer rather than through return values.
 */
package com.bravator.sdk.ads;

import android.content.Context;
import android.os.Handler;

import com.bravator.sdk.model.AdCache;
import com.bravator.sdk.net.AdFetcher;
import com.bravator.sdk.storage.AdFileStore;
import com.bravator.sdk.widget.ADView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class AdsService {
	public static List adList = new ArrayList();
	public static AdCache offlineAds;

	Context context;
	volatile Handler handler;
	Gson serializer;
	boolean offlineDirty;
	List ackViews = new ArrayList();
	private Properties properties;

	public AdsService(Context context, Properties properties) {
		this.context = context;
		this.properties = properties;
		if (offlineAds == null)
			offlineAds = AdFileStore.loadAds(context);
		new AdThread(this).start();
		// Waits in 10 ms steps; the loop ends only when other code sets the volatile handler, and
		// an interrupt is swallowed so the wait goes on.
		while (handler == null) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
	}

	private AdFetcher createFetcher(Context context) {
		AdFetcher fetcher = new AdFetcher(context, properties);
		fetcher.addObserver(new AdUpdateObserver(this));
		return fetcher;
	}

	final void doAdRequest(Context context) {
		createFetcher(context).requestAd();
	}

	public final void requestAd() {
		handler.sendEmptyMessage(1);
	}

	public final void reportAction(ADView view, final String adId) {
		ackViews.add(view);
		handler.post(new Runnable() {
			public final void run() {
				createFetcher(context).sendAction(adId);
			}
		});
	}

	final void saveDownloadedAd() {
		AdFileStore.saveAds(context, offlineAds);
	}

	static void logWithTime(String msg) {
		AdLog.logDebug(System.currentTimeMillis() + " " + msg);
	}

	static void logInfo(String msg) {
		AdLog.logDebug(msg);
	}

	static String getAdsDirectory(Context context, String id) {
		return context.getFilesDir().getAbsolutePath() + "/bravator/ads/" + id + "/";
	}
}
