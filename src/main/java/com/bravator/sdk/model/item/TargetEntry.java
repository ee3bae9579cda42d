/*
 * Plain holder pairing a target string with a ContentEntry.
 */
package com.bravator.sdk.model.item;

public final class TargetEntry {
	private String target;
	private ContentEntry content;
}
