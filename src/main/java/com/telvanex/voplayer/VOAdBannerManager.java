/*
 * Fetches ad banners from the request URL in the player's banner parameters and reports banner
 * events to their listener. The constructor starts work only when the banner is visible. With a
 * positive duration it posts refreshRunnable, which reschedules itself and reloads every duration
 * seconds until cancelRefresh is called; otherwise it loads once. loadBanner parses the response
 * on a worker thread and, when a media URL is found, starts an AdBannerImageTask that reads
 * bannerInfo, surfaceView and adBannerParameters from this object. attachToSurface gives that task
 * the surface it draws on.
 */
package com.telvanex.voplayer;

import android.graphics.Bitmap;
import android.os.Handler;

import com.telvanex.common.HttpUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VOAdBannerManager {

	private VOAdBannerManager.VOAdBannerDimensionsInfo dimensionsInfo = null;

	public class VOAdBannerInfo {
		public String adType;
		public String actionType;
		public String link;
		public String bannerId;
		public String mediaUrl = null;
		public String impressionUrl = null;
	};

	public class VOAdBannerDimensionsInfo {
		public int marginLeft = 0;
		public int marginTop = 0;
		public int marginRight = 0;
		public int marginBottom = 0;
		public int x = 0;
		public int y = 0;
		public int width = 0;
		public int height = 0;
	};

	/**
	 * Fields declared below, including handler and refreshRunnable, are initialized before this
	 * body runs, so the post here already has them.
	 */
	public VOAdBannerManager(VOPlayer.AdBannerParameters adBannerParameters) {
		this.adBannerParameters = adBannerParameters;
		if(adBannerParameters.visibility) {
			if(adBannerParameters.duration > 0) {
				handler.post(refreshRunnable);
			}
			else {
				loadBanner();
			}
		}
	}

	VOPlayer.AdBannerParameters adBannerParameters = null;
	VOSurfaceView surfaceView = null;
	Bitmap bitmap = null;
	VOAdBannerManager.VOAdBannerInfo bannerInfo = null;

	Handler handler = new Handler();
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public final void run() {
            // Reposting before loading keeps the period fixed; with a duration of 30 the next run
            // comes 30000 ms later.
            handler.postDelayed(refreshRunnable, adBannerParameters.duration*1000);
			loadBanner();
		}
	};

    private void loadBanner() {
    	if((adBannerParameters != null) && (adBannerParameters.requestURL != null)) {
    		//load banner
    		new Thread(new Runnable() {
				 public void run() {
					 try {
						 JSONObject jsonObject = null;
						 try {
							 jsonObject = HttpUtils.fetchJson(adBannerParameters.requestURL);
						 } catch (IOException e) {}

						 if(jsonObject != null) {
							 // Expects a response shaped {"data":{"data":[banner, ...]}} and uses
							 // only the first banner; a missing key, id or mediaURL throws
							 // JSONException, which ends the load without starting the image task.
							 JSONObject jsonObjectData = jsonObject.getJSONObject("data");
							 JSONArray jsonArray = jsonObjectData.getJSONArray("data");
							 if(jsonArray.length() > 0) {
								 JSONObject jsonObjectBanner = jsonArray.getJSONObject(0);
								 bannerInfo = new VOAdBannerInfo();
								 bannerInfo.bannerId = jsonObjectBanner.getString("id");
								 bannerInfo.mediaUrl = jsonObjectBanner.getString("mediaURL");
								 // adtype, actiontype, link and impression are optional; absent
								 // keys leave those fields null.
								 if(jsonObjectBanner.has("adtype")) {
									 bannerInfo.adType = jsonObjectBanner.getString("adtype");
								 }
								 if(jsonObjectBanner.has("actiontype")) {
									 bannerInfo.actionType = jsonObjectBanner.getString("actiontype");
								 }
								 if(jsonObjectBanner.has("link")) {
									 bannerInfo.link = jsonObjectBanner.getString("link");
								 }
								 if(jsonObjectBanner.has("impression")) {
									 bannerInfo.impressionUrl = jsonObjectBanner.getString("impression");
								 }

								 if((bannerInfo != null) && (bannerInfo.mediaUrl != null)){
									 new Thread(new AdBannerImageTask(VOAdBannerManager.this)).start();
								 }
							 }
						 }
					 } catch (JSONException e) {
					 }
				 }
			   }).start();
    	}
    }

	public void reportClick() {
		// A click is reported only once a banner has been parsed and a listener is set.
		if((adBannerParameters.eventListener != null) && (bannerInfo != null)) {
			adBannerParameters.eventListener.onAdBannerEvent(VOPlayer.AdBannerParameters.AdBannerEvent.AD_BANNER_EVENT_CLICKED, bannerInfo);
		}
	}

	public void updateDimensions(int marginLeft,int marginTop, int marginRight, int marginBottom,
							  int x, int y, int width, int height) {
		if(dimensionsInfo == null) {
			dimensionsInfo = new VOAdBannerManager.VOAdBannerDimensionsInfo();
		}
		// The listener hears only real changes; the record starts at all zeros, so a first call
		// with every argument 0 sends no event.
		if((x != dimensionsInfo.x) || (height != dimensionsInfo.height) || (width != dimensionsInfo.width) || (y != dimensionsInfo.y) ||
				(marginLeft != dimensionsInfo.marginLeft) || (marginBottom != dimensionsInfo.marginBottom) ||
				(marginRight != dimensionsInfo.marginRight) || (marginTop != dimensionsInfo.marginTop)) {
			dimensionsInfo.marginLeft = marginLeft;
			dimensionsInfo.marginTop = marginTop;
			dimensionsInfo.marginRight = marginRight;
			dimensionsInfo.marginBottom = marginBottom;
			dimensionsInfo.x = x;
			dimensionsInfo.y = y;
			dimensionsInfo.width = width;
			dimensionsInfo.height = height;
			if (adBannerParameters.eventListener != null) {
				adBannerParameters.eventListener.onAdBannerEvent(VOPlayer.AdBannerParameters.AdBannerEvent.AD_BANNER_EVENT_DIMENSIONS_CHANGED, dimensionsInfo);
			}
		}
	}

	/**
	 * Enables banner drawing on the surface and registers this manager with it; the image task
	 * later draws into this same surface.
	 */
	public void attachToSurface(VOSurfaceView surfaceView) {
		this.surfaceView = surfaceView;
		surfaceView.enableAdBanner(true);
		surfaceView.setAdBannerManager(this);
	}

	public void reportImpression() {
		if((adBannerParameters.eventListener != null) && (bannerInfo != null)) {
			adBannerParameters.eventListener.onAdBannerEvent(VOPlayer.AdBannerParameters.AdBannerEvent.AD_BANNER_EVENT_REPORTED, bannerInfo);
		}
	}

	public boolean isClosable() {
		return adBannerParameters.closable;
	}

    /**
     * Stops the periodic reload by dropping any pending refresh; a load already under way still
     * finishes.
     */
    public void cancelRefresh() {
    	// The refresh is posted as a Runnable, so it is removed as one.
    	handler.removeCallbacks(refreshRunnable);
    }

}
