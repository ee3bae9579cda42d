/*
 * Sets the owner's adLoaded flag whenever a page finishes loading; this class never clears it.
 */
package com.dortevan.adweb;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdWebViewClient extends WebViewClient {
	private AdWebController owner;
	
	AdWebViewClient(AdWebController owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		owner.adLoaded = true;
	}
}
