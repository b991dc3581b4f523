/*
 * Reports whether the Wi-Fi or mobile network is connected or connecting, using
 * ConnectivityManager's per-type network info.
 */
package app.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	private ConnectivityManager connectivityManager;
	
	/**
	 * True when either type is connected or still connecting; a type the device lacks gives null
	 * info and counts as offline.
	 */
	public static Boolean isOnline(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return ((wifi != null && wifi.isConnectedOrConnecting()) || 
				 (mobile != null && mobile.isConnectedOrConnecting()))
			? true : false; 	 
	}
	
	/**
	 * Each call replaces the cached ConnectivityManager field with the one from the given context.
	 */
	public Boolean isMobileConnected(Context context) {
		connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return( mobile != null && mobile.isConnectedOrConnecting() );
	}
	
	public Boolean isWifiConnected(Context context) {
		connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return( wifi != null &&  wifi.isConnectedOrConnecting() );
	}
}
