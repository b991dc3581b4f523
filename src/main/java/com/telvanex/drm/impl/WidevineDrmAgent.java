/*
 * A DrmAgent subclass implementing DrmStreamingAgent, with no members of its own.
 */
package com.telvanex.drm.impl;

import com.telvanex.drm.DrmStreamingAgent;

public final class WidevineDrmAgent extends DrmAgent implements DrmStreamingAgent 
{
}
