/*
 * Callbacks that deliver the fetched cChannel list, or signal error or no results.
 */
package com.tv.za.van.async;

import com.valbenor.databaseClasses.cChannel;

import java.util.ArrayList;

public interface IGetChannels {

    void GetChannelsOK(ArrayList<cChannel> results);

    void showChannelsError();

    void showChannelsNoResults();
}
