/*
 * Empty marker interface with no members and no supertype.
 */
package com.telvanex.drm;

public interface DrmPlugin {}
