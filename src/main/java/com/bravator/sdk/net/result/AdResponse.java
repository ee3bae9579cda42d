/*
 * Observer payload for a finished set of downloads: the Resource list and the ad's JSON. Files are
 * split by extension and reloaded from FileCache when asked for: names ending in .zip count as
 * archives, and any other name counts as an image.
 */
package com.bravator.sdk.net.result;

import android.content.Context;

import com.bravator.sdk.c.a.Resource;
import com.bravator.sdk.cache.FileCache;

import java.util.ArrayList;
import java.util.List;

public final class AdResponse {
	private List resources;
	private String content;

	public AdResponse(List resources, String content) {
		this.resources = resources;
		this.content = content;
	}

	public final boolean isSuccess() {
		// An empty list counts as success.
		for (int i = 0; i < resources.size(); i++) {
			if (!((Resource) resources.get(i)).isSuccess())
				return false;
		}
		return true;
	}

	public final String getContent() {
		return content;
	}

	public final List getImages(Context context) {
		return load(context, false);
	}

	public final List getArchives(Context context) {
		return load(context, true);
	}

	private List load(Context context, boolean archives) {
		List list = new ArrayList();
		for (int i = 0; i < resources.size(); i++) {
			String name = ((Resource) resources.get(i)).getFileName();
			if (name.endsWith(".zip") == archives)
				list.add(FileCache.loadFile(context, name));
		}
		return list;
	}
}
