/*
 * Receives the channel list that Jackson maps from the JSON property
 * "ChannelEpgGetByDateIntervalResult"; the getter returns that same list, or null before it is
 * set.
 */
package com.tv.za.van.customClasses;

import com.valbenor.databaseClasses.cChannel;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class RootWrapper {

    private ArrayList<cChannel> channels;

    public List<cChannel> getChannels() {
        return this.channels;
    }

    @JsonProperty("ChannelEpgGetByDateIntervalResult")
    public void setChannels(ArrayList<cChannel> value) {
        this.channels = value;
    }
}
