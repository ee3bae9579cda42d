/*
 * Plain holder of one target string, with no accessors.
 */
package com.bravator.sdk.model.item;

public final class TargetProperty {
	private String target;
}
