/*
 * Declares a license handler that takes a server URL and a device ID and can be initialized,
 * throwing VOException on failure.
 */
package com.telvanex.drm;

import com.telvanex.exceptions.VOException;

public interface DrmLicenseHandler {
  public abstract void initialize() throws VOException;

  public abstract void setServerUrl(java.lang.String s);

  public abstract void setDeviceId(java.lang.String s);
}
