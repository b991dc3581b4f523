/*
 * Deletion outcome callbacks; success carries a Boolean result, and the others take no arguments.
 */
package com.tv.za.van.async;

public interface IDeviceInstanceDelete {

    void serviceDeviceInstanceDeleteOK(Boolean result);

    void serviceDeviceInstanceDeleteError();

    void serviceDeviceInstanceDeleteNoResult();

}
