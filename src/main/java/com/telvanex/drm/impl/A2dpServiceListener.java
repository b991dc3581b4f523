/*
 * Tracks the Bluetooth A2DP profile proxy passed to a profile service listener and reports whether
 * any connected device is streaming through it. onServiceConnected stores the proxy only for the
 * A2DP profile, onServiceDisconnected clears it, and isPlaying returns false until a proxy has
 * arrived.
 */
package com.telvanex.drm.impl;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

final class A2dpServiceListener implements BluetoothProfile.ServiceListener
{
	private BluetoothA2dp a2dpProxy = null;
	public final boolean isPlaying() 
	{
		BluetoothA2dp proxy = a2dpProxy;
		if (proxy == null) 
		{
			return false;
		}
		for (BluetoothDevice currentDevice : proxy.getConnectedDevices()) 
		{
			if (a2dpProxy.isA2dpPlaying(currentDevice)) 
			{
				return true;
			}
		}
		return false;
	}
	
	public final BluetoothA2dp getA2dpProxy()
	{
		return a2dpProxy;
	}
	
	@Override
	public final void onServiceConnected(int profile, BluetoothProfile connected) 
	{
		if (profile == BluetoothProfile.A2DP) 
		{
			a2dpProxy = (BluetoothA2dp) connected;
		}
	}
	
	@Override
	public final void onServiceDisconnected(int profile) 
	{
		if (profile == BluetoothProfile.A2DP) 
		{
			a2dpProxy = null;
		}
	}

}
