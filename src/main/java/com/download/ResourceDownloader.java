/*
 * Runs queued download requests one after another. enqueue appends a request and, when idle,
 * startDownload posts a DownloadTask for the head of the queue to the DownloadThread handler and
 * marks the state DOWNLOADING. The task reports back through onDownloaded or onDownloadFailed.
 * These reset the state to IDLE, update the head request's resource and notify the listener, then
 * finishCurrent drops the head and starts the next request. getInstance shares one instance.
 */
package com.download;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.download.request.DownloadRequest;
import com.bravator.sdk.c.DownloadCallback;
import com.bravator.sdk.c.DownloadListener;
import com.bravator.sdk.c.DownloadState;
import com.bravator.sdk.c.DownloadTask;
import com.bravator.sdk.c.DownloadThread;
import com.bravator.sdk.c.a.ResourceState;
import com.bravator.sdk.cache.FileCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads queued resources one at a time.
 */
public final class ResourceDownloader implements DownloadCallback {
	private DownloadListener listener;
	private static ResourceDownloader instance;
	private List pending;
	private DownloadState state;

	public ResourceDownloader() {
		this(null);
	}

	private ResourceDownloader(DownloadListener listener) {
		this.listener = listener;
		pending = new ArrayList();
		state = DownloadState.IDLE;
		
	}
	
	/**
	 * The first call creates the instance. Later calls swap in listener unless it is null.
	 */
	public static synchronized ResourceDownloader getInstance(DownloadListener listener){
		if(instance == null){
			instance = new ResourceDownloader(listener);
		}else{
			if(listener!=null){instance.listener = listener;}
		}
		DownloadThread.start();
		return instance;
	}
	

	/**
	 * Sends only the head request, which stays queued until a callback finishes it. Returns
	 * without effect when the queue is empty or a download is in progress.
	 */
	private void startDownload() {
		if (pending.size() == 0){
			return;
		}
    if (isIdle() == false) {
    	return;
    }

    state = DownloadState.DOWNLOADING;
		
		Handler handler = DownloadThread.getHandler();
		Message message = handler.obtainMessage();
		message.obj = new DownloadTask(this, ((DownloadRequest)pending.get(0)).getUrl());
		handler.sendMessage(message);
	}
	
	/**
	 * Compares the device API level, parsed from the Build.VERSION.SDK string, with level.
	 */
	public static boolean isSdkAtLeast(int level)
	{
	   return Integer.parseInt(Build.VERSION.SDK) >= level;

	}



	/**
	 * With queue A, B, finishing A removes it and starts B. When nothing is left, the state stays
	 * IDLE as set by the callback.
	 */
	private void finishCurrent() {
		if (pending.size() > 0) {
			pending.remove(0);
			startDownload();
		}
		else {
			state = DownloadState.IDLE;
		}
	}

  private boolean isIdle() {
	  return state==DownloadState.IDLE;
  }

	public final void enqueue(DownloadRequest request) {
		pending.add(request);

		if (isIdle()) {
			startDownload();
		}
	}

	@Override
	public final void onDownloadFailed(String url) {
		state = DownloadState.IDLE;
      // The resource is marked and reported only when the callback's URL is the same String object
      // as the head's URL; the head is removed either way.
      if (((DownloadRequest)pending.get(0)).getUrl()==url){
          ((DownloadRequest)pending.get(0)).getResource().setState(ResourceState.enum_AD_RESOURCE);
          ((DownloadRequest)pending.get(0)).getResource().setSuccess(false);

      	listener.onResourceFinished(((DownloadRequest)pending.get(0)).getResource());
      }
		finishCurrent();
		
	}

	@Override
	public final void onDownloaded(byte[] data, String url) {
		state = DownloadState.IDLE;

      if (((DownloadRequest)pending.get(0)).getUrl()==url){
          ((DownloadRequest)pending.get(0)).getResource().setState(ResourceState.enum_AD_RESOURCE);
          ((DownloadRequest)pending.get(0)).getResource().setData(data);
      	  ((DownloadRequest)pending.get(0)).getResource().setState(ResourceState.enum_AD_ALL_COMPLETE);
      	  ((DownloadRequest)pending.get(0)).getResource().setSuccess(true);
          // The listener must be non-null here, since its context is used to trim the cache and to
          // save the data under the resource's file name.
          FileCache.trimCache(listener.getContext());
          FileCache.saveFile(listener.getContext(), ((DownloadRequest)pending.get(0)).getResource().getFileName(), data);

      	listener.onResourceFinished(((DownloadRequest)pending.get(0)).getResource());
      }
		finishCurrent();
		
	}
}
