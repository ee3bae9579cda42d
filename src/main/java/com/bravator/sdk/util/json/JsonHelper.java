/*
 * All three accessors return the same shared default Gson instance, so their settings are
 * identical.
 */
package com.bravator.sdk.util.json;

import com.google.gson.Gson;

public final class JsonHelper {
	private static final Gson gson = new Gson();

	public JsonHelper() {
	}

	public static final Gson standard() {
		return gson;
	}

	public static final Gson forAdInfo() {
		return gson;
	}

	public static final Gson forAdCache() {
		return gson;
	}
}
