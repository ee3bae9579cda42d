/*
 * Plain holder of a title and body, with no accessors.
 */
package com.bravator.sdk.model.item;

public final class ContentEntry {
	private String title;
	private String body;
}
