/*
 * Runs one-time device provisioning for a MediaDrm scheme on a background thread. The constructor
 * is reached only through the getInstance singleton and decides up front whether provisioning is
 * needed. run then fetches a provision request if the instance is still unprovisioned and posts it
 * until MediaDrm accepts a response or the server denies it. Afterwards it marks the instance
 * provisioned and releases any MediaDrm the constructor created.
 */
package com.telvanex.drm.impl;

import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.UnsupportedSchemeException;

import com.telvanex.common.HttpUtils;

import java.nio.charset.Charset;
import java.util.UUID;

final class ProvisioningThread extends Thread
{
	private final static UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
	private static ProvisioningThread instance = null;
	private boolean provisioned = false;
	private MediaDrm mediaDrm = null;
	
	/**
	 * Marks the instance provisioned in four cases: SDK below 18, any security level other than
	 * L3, a test session that opens and closes cleanly, or creation of the MediaDrm throwing. It
	 * stays unprovisioned when opening or closing the test session throws.
	 */
	private ProvisioningThread()
	{
		if (HttpUtils.sdkVersion < 18) {
			provisioned = true;
			return;
		}
		try {
			mediaDrm = new MediaDrm(WIDEVINE_UUID);
			if (!mediaDrm.getPropertyString("securityLevel").equals("L3")) {
				provisioned = true;
				return;
			}
			byte[] sid = null;
			boolean open = true; 
			try {
				sid = mediaDrm.openSession();
				mediaDrm.closeSession(sid);
			} catch (NotProvisionedException npe) {
				open = false;
			} catch (Exception e) {
				return;
			}
			if (!open) {
				return;
			}
		} catch (UnsupportedSchemeException e) {
			provisioned = true;
			return;
		} catch (Exception e) {
			provisioned = true;
			return;
		}

		provisioned = true;
	}
	
	private void provision(String url) {
		boolean success = false;
		// Retries the POST every 2000 ms while no response body arrives. A DeniedByServerException
		// ends the loop, and an interrupt during the sleep only shortens that wait.
		while (!success) {
			HttpUtils.HttpResponse2 response = HttpUtils.request(
					url,
					"POST", 
					null, null, false);
			if (response != null && response.body != null) {
				byte[] res = response.body;
				try {
					mediaDrm.provideProvisionResponse(res);
					success = true;
				} catch (DeniedByServerException e) {
					break;
				}
			} else {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
			}
		}
	}
	
	/**
	 * Creates the single instance lazily under the class lock; being a Thread, that instance can
	 * be started only once.
	 */
	public static ProvisioningThread getInstance() {
		synchronized (ProvisioningThread.class) {
			if (instance == null) {
				instance = new ProvisioningThread();
			}
		}
		return instance;
	}
	
	public final synchronized boolean isProvisioned() {
		return provisioned;
	}

	@Override
	public final void run() {
		if (mediaDrm != null) {
			if (!provisioned) {
				try {
					MediaDrm.ProvisionRequest pr = mediaDrm.getProvisionRequest();
					// The request data is decoded with the platform default charset and appended
					// to the default URL as the signedRequest query parameter.
					String url = pr.getDefaultUrl() + "&signedRequest=" + new String(pr.getData(), Charset.defaultCharset());
					provision(url);
		        	provisioned = true;
				} catch (IllegalStateException e) {
					
				}
			}
			mediaDrm.release();
		}
	}
}
