/*
 * A DrmAgent that also acts as a clock monitor and as a VOPlayer listener for prepared,
 * extended-info and custom events, exposing player-style controls and a request type.
 */
package com.telvanex.drm.impl;

import android.media.MediaCrypto;

import com.telvanex.drm.DrmClockMonitor;
import com.telvanex.voplayer.VOPlayer;

import java.util.UUID;

public final class VoPlayerDrmAgent 
	extends DrmAgent 
	implements DrmClockMonitor, VOPlayer.OnPreparedListener, VOPlayer.OnExtendedInfoListener, VOPlayer.OnCustomEventListener
{
	/**
	 * The four request kinds that getRequestType reports.
	 */
	public enum RequestType {
		ACQUIRE, DELETE, INFO, UNKNOWN
	} 
	
	static {
		new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
	}
	
	public final void setDataSource(String dataSource) 
	{
		throw null;
	}
	
	public final MediaCrypto releaseHandle() { throw null; }

	public final RequestType getRequestType() { throw null; }
	
	public final void stop()
	{
		throw null;
	}
	
	public final void pause()
	{
		throw null;
	}
	
	public final void reset()
	{
		throw null;
	}

}
