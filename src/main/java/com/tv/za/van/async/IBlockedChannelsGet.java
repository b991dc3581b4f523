/*
 * Callbacks receive a list of channel strings on success, or signal error or no results.
 */
package com.tv.za.van.async;

import java.util.ArrayList;

public interface IBlockedChannelsGet {

    void BlockedChannelsGetOK(ArrayList<String> blockedChannels);

    void showBlockedChannelsGetError();

    void showBlockedChannelsGetNoResults();

}
