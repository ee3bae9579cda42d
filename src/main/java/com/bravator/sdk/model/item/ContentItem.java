/*
 * Plain holder of one content string, with no accessors.
 */
package com.bravator.sdk.model.item;

public final class ContentItem {
	private String content;
}
