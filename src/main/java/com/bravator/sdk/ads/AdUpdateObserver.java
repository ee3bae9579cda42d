/*
 * Receives results from AdFetcher and stores them in the service's shared state. An ad response
 * becomes an AdInfo with its images, and its first archive is unzipped into the ad's directory.
 * The ad then goes either to the static offline cache, which is saved at once, or to the static
 * adList. An action result completes the view at the head of the service's ackViews list and
 * removes it, so that list is consumed oldest first.
 */
package com.bravator.sdk.ads;

import com.bravator.sdk.util.json.JsonHelper;
import com.bravator.sdk.model.AdCache;
import com.bravator.sdk.model.AdInfo;
import com.bravator.sdk.net.AdFetcher;
import com.bravator.sdk.net.result.AdActionResult;
import com.bravator.sdk.net.result.AdResponse;
import com.bravator.sdk.storage.AdFileStore;
import com.bravator.sdk.widget.ADView;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

final class AdUpdateObserver implements Observer
{
	private AdsService manager;
	
	AdUpdateObserver(AdsService manager)
	{
		this.manager = manager;
	}

	@Override
	public final void update(Observable observable, Object res)
	{
		AdsService.logWithTime("got the ads ");

		if(observable instanceof AdFetcher)
		{
			if(res instanceof AdResponse)	{
				AdResponse response = (AdResponse)res;
				if(response.isSuccess() && response.getContent().length() > 0){
					List images = response.getImages(manager.context);						
					// The whole response is dropped unless its first image exists and has bytes.
					if(images!=null&&images.size()!=0&&images.get(0)!=null&&((byte[])images.get(0)).length!=0){
						manager.serializer  =  JsonHelper.forAdInfo();

						AdInfo newAd = manager.serializer.fromJson(response.getContent(), AdInfo.class);
						newAd.setImages(images);	
	   					
						try{						
							// Extraction failures are swallowed, so the ad is still registered.
							AdFileStore.unzip(new ByteArrayInputStream((byte[]) response.getArchives(manager.context).get(0)), AdsService.getAdsDirectory(manager.context, newAd.getId()));
						}catch(Exception e){}						
	
						
						AdsService.logInfo("AdID:" + newAd.getId() + " Type:" + newAd.getType() + "  ActionType:" + newAd.getAction().getType() + "  offline:"+newAd.getOffline()+ "  ImageList count:"+response.getImages(manager.context).size());				
	
						
						if(newAd.getOffline().equals("Y")){
							  if(AdsService.offlineAds==null) AdsService.offlineAds = new AdCache();
							  
							  AdsService.offlineAds.addAd(newAd);
							  
							  manager.saveDownloadedAd();
							  manager.offlineDirty = true;
						  }
						else
						  synchronized(AdsService.adList)
						  {
								AdsService.adList.add(newAd);
						  }  	
					}		
				}
			} else if(res instanceof AdActionResult){		
				if (((AdActionResult) res).isSuccess()) {
					AdsService.logInfo("Got IA result");
					
					// The head of ackViews is taken as the view this result belongs to.
					ADView adView = (ADView)manager.ackViews.get(0);
					adView.onActionResult();
					
					manager.ackViews.remove(0);
				}								
			
			}						
		}
	}

}
