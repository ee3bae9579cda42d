/*
 * Mutable record that a download fills in as it ends; AdFetcher counts the finished ones, and
 * AdResponse reads the file name and the success flag.
 */
package com.bravator.sdk.c.a;

/**
 * A downloaded resource: its file name, state, data and success flag.
 */
public final class Resource {
	private String fileName;
	private ResourceState state;
	private byte[] data;
	private boolean success;

	public Resource(String fileName) {
		this.fileName = fileName;
	}

	public final void setState(ResourceState state) {
		this.state = state;
	}

	public final void setSuccess(boolean success) {
		this.success = success;
	}

	public final void setData(byte[] data) {
		this.data = data;
	}

	public final String getFileName() {
		return fileName;
	}

	public final boolean isSuccess() {
		return success;
	}
}
