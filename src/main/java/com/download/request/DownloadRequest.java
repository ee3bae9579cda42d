package com.download.request;

import com.bravator.sdk.c.a.b;

/**
 * Pairs a URL with its resource; the no-argument constructor leaves both null.
 */
public final class DownloadRequest {

	private String url;
	private b resource;
	
	public DownloadRequest(){
		
	}

	public DownloadRequest(String resourceurl, b res) {
		super();
		this.url = resourceurl;
		this.resource = res;
	}
	
	public final String getUrl(){
		return url;
	}
	
	public final b getResource(){
		return resource;
	}
}
