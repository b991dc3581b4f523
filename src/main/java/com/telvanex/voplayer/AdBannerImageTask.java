/*
 * Fetches the current banner's image, shows it on the manager's surface, notifies the listener and
 * requests the impression URL; it expects attachToSurface to have run first.
 */
package com.telvanex.voplayer;

import com.telvanex.common.HttpUtils;

import java.io.IOException;

final class AdBannerImageTask implements Runnable {
	
	final VOAdBannerManager manager;
	
	AdBannerImageTask(VOAdBannerManager vmanager) {	
		manager = vmanager;
	}

	 @Override
	 public final void run() {
		 // An IOException from either request ends the task early, skipping the remaining steps.
		 try {
			 manager.bitmap = HttpUtils.fetchBitmap(manager.bannerInfo.mediaUrl);
			 manager.surfaceView.setBannerBitmap(manager.bitmap);
			 if(manager.adBannerParameters.eventListener != null) {
				 manager.adBannerParameters.eventListener.onAdBannerEvent(VOPlayer.AdBannerParameters.AdBannerEvent.AD_BANNER_EVENT_CHANGED, manager.bannerInfo);
			 }
			 if(manager.bannerInfo.impressionUrl != null)
			 {
				 HttpUtils.request(manager.bannerInfo.impressionUrl, "GET", null, null, true);
			 }
		 } catch (IOException e) {}		  
	 }
}
