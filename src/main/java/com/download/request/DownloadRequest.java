/*
 * Pairs a download URL with the resource that receives it, both read through getters; the empty
 * constructor leaves both null.
 */
package com.download.request;

import com.bravator.sdk.c.a.Resource;

public final class DownloadRequest {

	private String url;
	private Resource resource;
	
	public DownloadRequest(){
		
	}

	public DownloadRequest(String resourceurl, Resource res) {
		super();
		this.url = resourceurl;
		this.resource = res;
	}
	
	public final String getUrl(){
		return url;
	}
	
	public final Resource getResource(){
		return resource;
	}
}
