package com.bravator.sdk.c;

import android.content.Context;

import com.bravator.sdk.c.a.b;

/**
 * Gets each finished resource, on the download thread.
 */
public interface k {
	void a(b resource);

	Context l();
}
