/*
 * Prepares a WebView for a remote ad page and adds an SDK ADView to the same parent, then starts
 * an AdRefreshTimer that switches which of the two is visible. The web view's cache mode follows
 * the current connectivity. The page name is built from two keys read from the app's private
 * preferences. The views are package-visible fields shared with AdRefreshTimer, and cancel stops
 * only that timer.
 */
package com.dortevan.adweb;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.bravator.sdk.widget.ADView;

final public class AdWebController {
	public static String baseUrl = "http://ads.example/ad/android/";

	private CountDownTimer timer = null;
	private String rndKey1;
	private String rndKey2;
	WebView webView;
	ADView adView;
	private Boolean adShown;
	boolean adLoaded;
	
	public AdWebController(Activity activity, WebView webView) {
		this.webView = webView;
		this.webView.setVisibility(View.GONE);
		this.webView.setWebViewClient(new AdWebViewClient( this ));

		this.webView.setHorizontalScrollBarEnabled( false );
		this.webView.setVerticalScrollBarEnabled( false );
		this.webView.getSettings().setJavaScriptEnabled( true );
		ConnectivityManager connectivityManager = (ConnectivityManager
												  )activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// The device counts as connected only when active network info exists, is available, and
		// is connected or connecting; otherwise the web view loads only from its cache.
		boolean isConnected = activeNetInfo != null &&
							  activeNetInfo.isAvailable() &&
							  (activeNetInfo.isConnected() ||
							   activeNetInfo.isConnectedOrConnecting());
		if(isConnected)
			this.webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		else
			this.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		
		SharedPreferences settings = activity.getSharedPreferences("KMValueStore", android.content.Context.MODE_PRIVATE);
		rndKey1 = settings.getString("RndKey1", "");
		rndKey2 = settings.getString("RndKey2", "");
		// The page name takes the form ad_<RndKey1>_<RndKey2>.html under baseUrl; for example,
		// keys a and b give ad_a_b.html.
		String adUrl = baseUrl + "ad_" + rndKey1 + "_" +
					   rndKey2 + ".html";

		adLoaded = false;
		this.webView.loadUrl(adUrl);
				
		adView = new ADView(activity);
		adView.loadProperties(activity.getResources().openRawResource(AdResIds.adPropertiesRes));
		// The ad view fills the parent's width at a fixed height of 60 pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 60);
		((ViewGroup)this.webView.getParent()).addView(adView, params);
		((ViewGroup)this.webView.getParent()).bringToFront();
		
		this.webView.setVisibility(View.GONE);
		adView.setVisibility(View.VISIBLE);
		adShown = false;
		// The constructor leaves the ADView showing and the web view hidden; the timer then swaps
		// them on its own schedule.
		timer = new AdRefreshTimer(this).start();
	}
	
	final public void cancel() {
		timer.cancel();
	}
}
