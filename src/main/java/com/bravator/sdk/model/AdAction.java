/*
 * An ad's action; ADView opens its target as a VIEW intent.
 */
package com.bravator.sdk.model;

public final class AdAction {
	private String type;
	private String target;

	public final String getType() {
		return type;
	}

	public final String getTarget() {
		return target;
	}
}
