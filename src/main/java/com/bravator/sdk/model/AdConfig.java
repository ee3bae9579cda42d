/*
 * App settings as an array of entry strings, saved by AdFileStore.
 */
package com.bravator.sdk.model;

public final class AdConfig {
	private String[] entries;

	public final String[] getEntries() {
		return entries;
	}
}
