/*
 * Implements the DrmPlugin interface and adds no members of its own.
 */
package com.telvanex.drm.impl;

import com.telvanex.drm.DrmPlugin;

public final class DrmCallbacks implements DrmPlugin
{
}
