/*
 * Observer payload saying whether an action exchange succeeded.
 */
package com.bravator.sdk.net.result;

public final class AdActionResult {
	private boolean success;

	public AdActionResult(boolean success) {
		this.success = success;
	}

	public final boolean isSuccess() {
		return success;
	}
}
