/*
 * A file URL; AdFetcher downloads by this exact string.
 */
package com.bravator.sdk.model;

public final class FileEntry {
	private String file;

	public final String getFile() {
		return file;
	}
}
