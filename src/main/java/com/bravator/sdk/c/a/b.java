package com.bravator.sdk.c.a;

/**
 * A downloaded resource: its file name, state, data and success flag.
 */
public final class b {
	private String fileName;
	private a state;
	private byte[] data;
	private boolean success;

	public b(String fileName) {
		this.fileName = fileName;
	}

	public final void a(a state) {
		this.state = state;
	}

	public final void a(boolean success) {
		this.success = success;
	}

	public final void a(byte[] data) {
		this.data = data;
	}

	public final String a() {
		return fileName;
	}

	public final boolean b() {
		return success;
	}
}
