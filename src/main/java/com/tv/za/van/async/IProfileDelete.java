/*
 * Outcome callbacks; success carries a Boolean result and a message string.
 */
package com.tv.za.van.async;

public interface IProfileDelete {

    void profileDeleteSuccess(Boolean result, String message);

    void profileDeleteError();

    void profileDeleteNoResult();
}
