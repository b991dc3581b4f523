/*
 * Implements DrmRightsAgent, adding a getStatus accessor declared with a String result.
 */
package com.telvanex.drm.impl;

import com.telvanex.drm.DrmRightsAgent;

public final class DrmStatusProvider implements DrmRightsAgent 
{
	public final String getStatus() { throw null; }

}
