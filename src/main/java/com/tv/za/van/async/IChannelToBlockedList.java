/*
 * Three no-argument callbacks that signal success, error or no results of a request.
 */
package com.tv.za.van.async;

public interface IChannelToBlockedList {

    void ChannelToBlockedListOK();

    void showChannelToBlockedListError();

    void showChannelToBlockedListNoResults();
}
