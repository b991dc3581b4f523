/*
 * Success passes back a profile id string; the other two callbacks take no arguments.
 */
package com.tv.za.van.async;

public interface IProfileCreateUpdate {

    void profileCreateUpdateSuccess(String profileId);

    void profileCreateUpdateError();

    void profileCreateUpdateNoResult();
}
