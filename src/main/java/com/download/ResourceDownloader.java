package com.download;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.download.request.DownloadRequest;
import com.bravator.sdk.c.e;
import com.bravator.sdk.c.h;
import com.bravator.sdk.c.k;
import com.bravator.sdk.c.m;
import com.bravator.sdk.c.n;
import com.bravator.sdk.cache.FileCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads queued resources one at a time.
 */
public final class ResourceDownloader implements m {
	private k listener;
	private static ResourceDownloader instance;
	private List pending;
	private n state;

	public ResourceDownloader() {
		this(null);
	}

	private ResourceDownloader(k ele) {
		listener = ele;
		pending = new ArrayList();
		state = n.IDLE;
		
	}
	
	/**
	 * The first call creates the instance. Later calls swap in ele as listener unless it is null.
	 */
	public static synchronized ResourceDownloader getInstance(k ele){
		if(instance == null){
			instance = new ResourceDownloader(ele);
		}else{
			if(ele!=null){instance.listener = ele;}
		}
		h.a();
		return instance;
	}
	

	/**
	 * Sends only the head of the queue. It stays at index 0 until a callback finishes it, which is
	 * why the callbacks read pending.get(0). Does nothing while a download is in flight.
	 */
	private void startDownload() {
		if (pending.size() == 0){
			return;
		}
    if (isIdle() == false) {
    	return;
    }

    state = n.DOWNLOADING;
		
		Handler handler = h.b();
		Message message = handler.obtainMessage();
		message.obj = new e(this, ((DownloadRequest)pending.get(0)).getUrl());
		handler.sendMessage(message);
	}
	
	public static boolean isSdkAtLeast(int level)
	{
	   // Build.VERSION.SDK is a string and is parsed on each call; e.g. "8" with level 7 gives
	   // true.
	   return Integer.parseInt(Build.VERSION.SDK) >= level;

	}



	/**
	 * Callers set state to IDLE first, otherwise startDownload would refuse to send the next head.
	 */
	private void finishCurrent() {
		if (pending.size() > 0) {
			pending.remove(0);
			startDownload();
		}
		else {
			state = n.IDLE;
		}
	}

  private boolean isIdle() {
	  return state==n.IDLE;
  }

	public final void enqueue(DownloadRequest request) {
		pending.add(request);

		if (isIdle()) {
			startDownload();
		}
	}

	@Override
	public final void a(String url) {
		state = n.IDLE;
      if (((DownloadRequest)pending.get(0)).getUrl()==url){
          ((DownloadRequest)pending.get(0)).getResource().a(com.bravator.sdk.c.a.a.enum_AD_RESOURCE);
          ((DownloadRequest)pending.get(0)).getResource().a(false);

      	listener.a(((DownloadRequest)pending.get(0)).getResource());
      }
		finishCurrent();
		
	}

	@Override
	public final void a(byte[] resource, String url) {
		state = n.IDLE;

      if (((DownloadRequest)pending.get(0)).getUrl()==url){
          ((DownloadRequest)pending.get(0)).getResource().a(com.bravator.sdk.c.a.a.enum_AD_RESOURCE);
          ((DownloadRequest)pending.get(0)).getResource().a(resource);
      	  ((DownloadRequest)pending.get(0)).getResource().a(com.bravator.sdk.c.a.a.enum_AD_ALL_COMPLETE);
      	  ((DownloadRequest)pending.get(0)).getResource().a(true);
          FileCache.trimCache(listener.l());
          FileCache.saveFile(listener.l(), ((DownloadRequest)pending.get(0)).getResource().a(), resource);

      	listener.a(((DownloadRequest)pending.get(0)).getResource());
      }
		finishCurrent();
		
	}
}
