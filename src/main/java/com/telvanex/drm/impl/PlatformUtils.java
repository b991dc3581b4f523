/*
 * Gathers device identifiers and storage paths from the Android platform, with every method that
 * needs a context reading it from DrmHelperUtils. getWifiMAC tries three sources in turn: the
 * address WifiManager reports, then the hardware address of the wlan0 network interface, then the
 * wlan0 address file under sysfs. If all three fail, it falls back to a fixed string. The MAC and
 * Android ID lookups swallow exceptions, while getIMEI reports every failure as a VOException with
 * a general-failure code.
 */
package com.telvanex.drm.impl;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOStatusCode;

import java.io.File;
import java.io.FileInputStream;
import java.net.NetworkInterface;
import java.util.Collections;

class PlatformUtils
{
	/**
	 * Scans the network interfaces for one named wlan0, ignoring case, and formats its hardware
	 * address as upper-case hex pairs joined by colons; for example, bytes 0A 1B 2C become
	 * "0A:1B:2C". Returns null when no such interface exists, when it has no hardware address, or
	 * when enumeration throws.
	 */
	private static String readInterfaceMac() {
		String macFromInterface = null;
		try {
		    for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
		        if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
		        	byte[] macBytes = networkInterface.getHardwareAddress();
		            if (macBytes == null) {
		                return null;
		            }

		            StringBuilder res1 = new StringBuilder();
		            for (byte b : macBytes) {
		                res1.append(String.format("%02X:", b));
		            }

		            // Each byte is appended with a trailing colon, so the last colon is removed;
		            // the length check stops an empty address from deleting at index -1.
		            if (res1.length() > 0) {
		                res1.deleteCharAt(res1.length() - 1);
		            }
		            macFromInterface = res1.toString();
		            break;
		        }
		    }
		} catch (Exception e) { }
		
		return macFromInterface;
	}
	
	/**
	 * Turns Wi-Fi on, reads the wlan0 address file one byte per char with no trimming, then
	 * restores Wi-Fi in the finally block so it is reset even if the read throws. Wi-Fi ends
	 * enabled only if getWifiState returned WIFI_STATE_ENABLED on entry; any other entry state
	 * ends disabled. Any exception gives null.
	 */
	private static String readMacFromSysfs(WifiManager wifiManager) {
		String macFromSysfs = null;
		try {
			int state = wifiManager.getWifiState();
			wifiManager.setWifiEnabled(true);
			try {
			File fl = new File("/sys/class/net/wlan0/address");
	        FileInputStream fin = new FileInputStream(fl);
	        StringBuilder ret = new StringBuilder();
	        int ch;
	        while((ch = fin.read()) != -1){
	        	ret.append((char) ch);
	        }
	        macFromSysfs = ret.toString();
	        fin.close();
			} finally {
	        // restore the Wi-Fi state found on entry
	        wifiManager.setWifiEnabled(WifiManager.WIFI_STATE_ENABLED == state);
			}
		} catch (Exception e) { }
		
		return macFromSysfs;
	}
	
	public static String getAndroidID()
	{
		try
		{		
			// The secure-settings read runs only above API level 5; older platforms or any
			// exception give null.
			if (android.os.Build.VERSION.SDK_INT > 5) {
				return Settings.Secure.getString(DrmHelperUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}
		catch (Exception e) { }
		return null;
	}

	public static String getDrmPath() 
	{
		// Context.getDir returns the app-private directory named DxDrm, creating it if it is
		// absent.
		return DrmHelperUtils.getContext().getDir("DxDrm", Context.MODE_PRIVATE).getPath();
	}
	
	/**
	 * Unlike the other lookups, this one signals failure by throwing: a null context, a missing
	 * telephony service, or any exception from getDeviceId each become a VOException with
	 * ERROR_GENERAL_FAILURE.
	 */
	public static String getIMEI() throws VOException
	{
		Context ctx = DrmHelperUtils.getContext();
		if (null == ctx)
			throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
		TelephonyManager telman = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if (null == telman)
			throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);		
		try{
			return telman.getDeviceId();
		}catch (Exception e)
		{
			throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
		} 
	}

	public static String getRootPath() 
	{
		// The trailing slash lets a file name be appended directly.
		return DrmHelperUtils.getContext().getFilesDir().getPath() + "/";
	}

	public static String getWifiMAC() 
	{
		Context ctx = DrmHelperUtils.getContext();
		String ret = null;
		WifiManager wifiMan = null;
		try{
			if (ctx != null) {
				wifiMan = (WifiManager)ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				if (null != wifiMan) {
					WifiInfo wifiInf = wifiMan.getConnectionInfo();
					if (null != wifiInf)
						ret = wifiInf.getMacAddress();
				}
			}
		} catch (Exception e) { }
		
		// The WifiManager answer is kept only when it is non-null and differs from the fixed
		// string. Otherwise the interface scan runs, and the sysfs read runs only if that scan
		// also fails and a WifiManager was obtained, because that read needs a WifiManager to
		// toggle Wi-Fi.
		if (ret == null || ret.equals("02:00:00:00:00:00")) {
			ret = readInterfaceMac();
			if (ret == null && wifiMan != null) {
				ret = readMacFromSysfs(wifiMan);
			}
		}
		
		// When every source fails, the fixed string is returned, so the result is never null.
		if (ret == null) {
			ret = "02:00:00:00:00:00";
		}
		return ret;
	}
}
