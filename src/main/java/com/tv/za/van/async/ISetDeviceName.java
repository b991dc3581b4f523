package com.tv.za.van.async;

/**
 * Callback for setting the device name: the reply flag, no result, or failure.
 */
public interface ISetDeviceName {
	void setDeviceNameOK(Boolean deviceSettingsSet);
	void setDeviceNameNoResults();
	void setDeviceNameError();
}
