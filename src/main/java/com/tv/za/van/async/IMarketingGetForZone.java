/*
 * Callbacks that deliver a list of Drawable images, or signal error or no results.
 */
package com.tv.za.van.async;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public interface IMarketingGetForZone {
	
	public void GetMarketingOK(ArrayList<Drawable> images);
	
	public void showMarketingError();
	
	public void showMarketingNoResults();
}
