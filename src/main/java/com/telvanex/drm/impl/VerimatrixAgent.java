/*
 * Collects the four values a native initialization routine needs and hands them over in one call.
 * getInstance supplies the client id and secret, and setServerUrl and setDeviceId supply the
 * license URL and the id. initialize must come after all of them and fails with
 * ERROR_BAD_ARGUMENTS while any of the four is null.
 */
package com.telvanex.drm.impl;

import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOStatusCode;

public class VerimatrixAgent implements com.telvanex.drm.DrmLicenseHandler 
{
	private String licenseUrl = null;
	private String contentId = null;
	private static String clientId = null;
	private static String clientSecret = null;
	
	// declare the native sdk init method
	private native void JarSoAlignedSqNVxlDGDF1080808(String licenseUrl, String contentId, String clientId, String clientSecret);
	private native void SqNVxDlDGDFGDHDZARDDEOUB123002();
	
	// static reference
	private static VerimatrixAgent instance;
	
	private VerimatrixAgent(){};

	// private to prevent default instantiation
	private VerimatrixAgent(byte b) {};
	/**
	 * Creates the single instance only once, but overwrites the shared static client id and secret
	 * on every call, so initialize passes on the values from the most recent call.
	 */
	public static synchronized VerimatrixAgent getInstance(String clientId, String clientSecret) 
	{		
		if (instance == null)
		{
			instance = new VerimatrixAgent((byte) 0);
		}
		VerimatrixAgent.clientId = clientId;
		VerimatrixAgent.clientSecret = clientSecret;
		return instance;
	}
	
	@Override
	public synchronized void initialize() throws VOException 
	{		
		if (licenseUrl == null || contentId == null || clientId == null || clientSecret == null)
		{
			throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
		}
		JarSoAlignedSqNVxlDGDF1080808(licenseUrl, contentId, clientId, clientSecret);
	}

	@Override
	public void setDeviceId(String deviceId) 	
	{
		// The value is stored as contentId, which initialize passes as the native call's second
		// argument and getDeviceId returns.
		contentId = deviceId;
	}
	
	public final String getDeviceId()
	{
		return contentId;
	}
	
	@Override
	public void setServerUrl(String serverUrl) 
	{
		licenseUrl = serverUrl;
	}
	
	public final String getLicenseUrl()
	{
		return licenseUrl;
	}
}
