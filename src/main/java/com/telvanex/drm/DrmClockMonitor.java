/*
 * Marker interface that adds no members to VOCommonDrmAgent.
 */
package com.telvanex.drm;

public interface DrmClockMonitor extends VOCommonDrmAgent {}
