/*
 * One ad as read from the server's XML: its id, type, offline marker, action and the file URLs to
 * fetch. images holds image bytes added at runtime; because it is transient, both the default Gson
 * and ReflectionUtils.getFields leave it out.
 */
package com.bravator.sdk.model;

import java.util.ArrayList;
import java.util.List;

public final class AdInfo {
	private String id;
	private String type;
	private String offline;
	private AdAction action;
	private List<FileEntry> files;
	private transient List images;
	/**
	 * Rotation counter for ADView, which takes it modulo the image count and stores the next index
	 * back.
	 */
	private int currentIndex;

	public final String getId() {
		return id;
	}

	public final String getType() {
		return type;
	}

	public final String getOffline() {
		return offline;
	}

	public final AdAction getAction() {
		return action;
	}

	public final List getFiles() {
		return files;
	}

	public final List getImages() {
		return images;
	}

	public final void setImages(List images) {
		this.images = images;
	}

	public final void addImage(byte[] image) {
		if (images == null)
			images = new ArrayList();
		images.add(image);
	}

	public final int getCurrentIndex() {
		return currentIndex;
	}

	public final void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}
}
