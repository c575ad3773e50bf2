package com.torbedor.iReader.bookLibrary.model;

/**
 * The channel layout the user saved in the channel editor: each list encoded by ChannelListCodec,
 * the user's channel ids in order, and the save time in seconds.
 */
public class ChannelSaveData {
    public String myChannels;
    public String myChannelIds;
    public String moreChannels;
    public String activityChannels;
    public String moreActivityChannels;
    public long saveTime;
}
