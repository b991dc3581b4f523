/*
 * Static wrappers around android.media.MediaDrm that take the MediaDrm instance as an explicit
 * argument. Most wrappers catch only NullPointerException, which they turn into a null result or
 * no action, while MediaDrm's checked exceptions still reach the caller. Optional key-request
 * parameters and key status results share a flat semicolon-separated key;value encoding. The
 * factory method mediaDrm forwards the instance's events to the native VoMediaDrmOnEvent.
 */
package com.telvanex.drm.impl;

import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.media.UnsupportedSchemeException;

import java.util.HashMap;
import java.util.UUID;

public final class VoMediaDrm
{
	private static native void VoMediaDrmOnEvent(MediaDrm mediaDrm, byte[] sessionId, int event, int extra, byte[] data);

	public static void closeSession(MediaDrm mediaDrm, byte[] sessionId)
	{
		try
		{
			mediaDrm.closeSession(sessionId);
		}
		catch(NullPointerException e){}
	}

	/**
	 * A NullPointerException gives null instead of a crypto session; any other exception
	 * propagates.
	 */
	public static MediaDrm.CryptoSession getCryptoSession(MediaDrm mediaDrm, byte[] sessionId, String cipherAlgorithm, String macAlgorithm)
	{
		try
		{
			return mediaDrm.getCryptoSession(sessionId, cipherAlgorithm, macAlgorithm);
		}
		catch(NullPointerException e)
		{
			return null;
		}
	}

	/**
	 * Delegates to getPropertyByteArray, so a NullPointerException gives null here too.
	 */
	public static byte[] getDeviceIDByteArray(android.media.MediaDrm mediaDrm)
	{
		return getPropertyByteArray(mediaDrm, android.media.MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
	}

	public static MediaDrm.KeyRequest getKeyRequest(MediaDrm mediaDrm, byte[] scope, byte[] init, String mimeType, int keyType, String optionalParameters) throws NotProvisionedException
	{
		try
		{
			HashMap<String, String> hashMap = null;
			// optionalParameters is read as alternating keys and values separated by semicolons,
			// so it needs an even number of fields; for example, "a;1;b;2" becomes {a=1, b=2}. A
			// null string sends a null map to MediaDrm.
			if (optionalParameters != null && optionalParameters.split(";") != null)
			{
				hashMap = new HashMap<String, String>();
				String[] split = optionalParameters.split(";");
				for (int i = 0; i < split.length; i += 2)
				{
					hashMap.put(split[i], split[i + 1]);
				}
			}
			return mediaDrm.getKeyRequest(scope, init, mimeType, keyType, hashMap);
		}
		catch(NullPointerException e)
		{
			return null;
		}
	}

	public static byte[] getPropertyByteArray(MediaDrm mediaDrm, String propertyName)
	{
		try
		{
			return mediaDrm.getPropertyByteArray(propertyName);
		}
		catch(NullPointerException e)
		{
			return null;
		}
	}

	/**
	 * Unlike most wrappers, this one catches every Exception, so any failure gives null.
	 */
	public static String getPropertyString(MediaDrm mediaDrm, String propertyName)
	{
		try
		{
			return mediaDrm.getPropertyString(propertyName);
		}
		catch(Exception e)
		{
			return null;
		}
	}

	public static MediaDrm.ProvisionRequest getProvisionRequest(MediaDrm mediaDrm)
	{
		try
		{
			return mediaDrm.getProvisionRequest();
		}
		catch(NullPointerException e)
		{
			return null;
		}
	}

	/**
	 * Rebuilds the scheme UUID from its most and least significant 64-bit halves before asking
	 * MediaDrm.
	 */
	public static boolean isCryptoSchemeSupported(long mostSignificantBits, long leastSignificantBits)
	{
		return MediaDrm.isCryptoSchemeSupported(new UUID(mostSignificantBits, leastSignificantBits));
	}

	/**
	 * Creates a MediaDrm for the scheme given as two UUID halves and installs its event listener
	 * before returning it. UnsupportedSchemeException from the constructor reaches the caller.
	 */
	public static MediaDrm mediaDrm(long mostSignificantBits, long leastSignificantBits) throws UnsupportedSchemeException
	{
		UUID uuid = new UUID(mostSignificantBits, leastSignificantBits);		
		MediaDrm mediaDrm = new MediaDrm(uuid);
		MediaDrm.OnEventListener onEventListener = new MediaDrm.OnEventListener()
		{
			@Override
			public final void onEvent(MediaDrm md, byte[] sessionId, int event, int extra, byte[] data)
			{
				String tag = "Widevine event :";
				String message = String.valueOf(tag) + event;
				// Passes the MediaDrm, session id, event type, extra value and data unchanged to
				// the native handler.
				VoMediaDrmOnEvent(md, sessionId, event, extra, data);
			}
		};
		mediaDrm.setOnEventListener((MediaDrm.OnEventListener)onEventListener);
		return mediaDrm;
	}

	/**
	 * NotProvisionedException and ResourceBusyException propagate, while a NullPointerException
	 * becomes a null session id.
	 */
	public static byte[] openSession(MediaDrm mediaDrm) throws NotProvisionedException, ResourceBusyException
	{
		try
		{
			return mediaDrm.openSession();
		}
		catch(NullPointerException e)
		{
			return null;
		}
	}

	public static byte[] provideKeyResponse(MediaDrm mediaDrm, byte[] scope, byte[] response) throws NotProvisionedException, DeniedByServerException
	{
		try
		{
			return mediaDrm.provideKeyResponse(scope, response);
		}
		catch(NullPointerException e)
		{
			return null;
		}
	}

	public static void provideProvisionResponse(MediaDrm mediaDrm, byte[] response) throws DeniedByServerException
	{
		try
		{
			mediaDrm.provideProvisionResponse(response);
		}
		catch(NullPointerException e){}
	}

	/**
	 * Flattens the key status map into key;value; pairs in the HashMap's iteration order; for
	 * example, {a=1} gives "a;1;". An empty or null map, a NullPointerException and an
	 * IllegalStateException all give null.
	 */
	public static String queryKeyStatus(MediaDrm mediaDrm, byte[] sessionId)
	{
		try
		{
			HashMap<String, String> hashMap = mediaDrm.queryKeyStatus(sessionId);
			if (hashMap != null && hashMap.size() > 0)
			{
				String ret = "";
				for (String s : hashMap.keySet())
					ret += s + ";" + hashMap.get(s) + ";";
				return ret;
			}
			return null;
		}
		catch(NullPointerException e)
		{
			return null;
		}
		catch(IllegalStateException localIllegalStateException)
		{
			localIllegalStateException.getMessage();
		}
		return null;
	}

	/**
	 * Ignoring NullPointerException makes release a no-op for a null MediaDrm.
	 */
	public static void release(MediaDrm mediaDrm)
	{
		try
		{
			mediaDrm.release();
		}
		catch(NullPointerException ex){}
	}

	public static void removeKeys(MediaDrm mediaDrm, byte[] keySetId)
	{
		try
		{
			mediaDrm.removeKeys(keySetId);
		}
		catch(NullPointerException e){}
	}

	public static void restoreKeys(MediaDrm mediaDrm, byte[] sessionId, byte[] keySetId)
	{
		try
		{
			mediaDrm.restoreKeys(sessionId, keySetId);
		}
		catch(NullPointerException e){}
	}
	
	
	public static void setPropertyByteArray(MediaDrm mediaDrm, String propertyName, byte[] value)
	{
		try
		{
			mediaDrm.setPropertyByteArray(propertyName, value);
		}
		catch(NullPointerException ex){}
	}
	
	public static void setPropertyString(MediaDrm mediaDrm, String propertyName, String value)
	{
		try
		{
			mediaDrm.setPropertyString(propertyName, value);
		}
		catch(NullPointerException ex){}
	}
}
