/*
 * Marker interface that adds no members to VOCommonDrmAgent.
 */
package com.telvanex.drm;

public interface DrmStreamingAgent extends VOCommonDrmAgent {}
