/*
 * Empty package-private holder class; its constructor does nothing.
 */
package com.telvanex.voplayer;

final class DeviceAdaptationConstants
{
    protected DeviceAdaptationConstants()
    {
    }
}
