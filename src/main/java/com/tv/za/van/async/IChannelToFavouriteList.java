/*
 * Success reports a string value together with the Boolean add flag; the other two callbacks take
 * no arguments.
 */
package com.tv.za.van.async;

public interface IChannelToFavouriteList {

    void ChannelToFavouriteListOK(String value, Boolean add);

    void showChannelToFavouriteListError();

    void showChannelToFavouriteListNoResults();
}
