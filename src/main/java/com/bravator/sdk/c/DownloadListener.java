package com.bravator.sdk.c;

import android.content.Context;

import com.bravator.sdk.c.a.Resource;

/**
 * Gets each finished resource, on the download thread.
 */
public interface DownloadListener {
	void onResourceFinished(Resource resource);

	Context getContext();
}
