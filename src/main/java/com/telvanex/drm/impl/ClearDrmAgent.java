/*
 * A DrmAgent subclass that also implements the DrmRightsAgent interface.
 */
package com.telvanex.drm.impl;

import com.telvanex.drm.DrmRightsAgent;

public final class ClearDrmAgent extends DrmAgent implements DrmRightsAgent 
{

	public final String releaseHandle() { throw null; }

}
